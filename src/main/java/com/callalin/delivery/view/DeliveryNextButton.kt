/*
 * A compound view that combines a slide-to-unlock slider with a throttled done button, built from
 * one inflated binding. Its init block starts in BUTTON_ONLY mode, so the slider stays hidden
 * until setBtnVisible(WITH_SLIDER) is called. In BUTTON_ONLY mode the start-AI control is shown
 * only when the app's assets contain the named database under "databases".
 */
package com.callalin.delivery.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import com.callalin.delivery.databinding.BtnDeliveryNextBinding
import java.io.IOException
import lib.page.core.SlideListener
import lib.page.core.ui.slidetounlock.SlideLayout
import lib.page.core.util.ViewExtensions

@SuppressLint("ResourceType")
class DeliveryNextButton (context: Context, attrs: AttributeSet) : FrameLayout(context, attrs)  {

    enum class ButtonMode {
        WITH_SLIDER,
        BUTTON_ONLY
    }

    fun setSlideListener(listener: SlideListener) {
        // Clears the slider's listeners before adding, so only the newest listener receives slide
        // events.
        binding.layoutSlider.listeners.apply {
            clear()
            add(listener)
        }
    }

    fun setBtnClickListener(listener: OnClickListener) {
        // Throttles rapid taps before they reach the caller's listener.
        ViewExtensions.onThrottleClick(binding.btnDone, listener::onClick)
    }

    fun setText(text: String) {
        binding.txtBtnDone.text = text
    }

    fun setBtnVisible( enum: ButtonMode) {
        when(enum) {
            ButtonMode.WITH_SLIDER -> {
                // Changes only the slider container and leaves the start-AI control as it was.
                binding.containerSlider.visibility = View.VISIBLE
            }
            ButtonMode.BUTTON_ONLY -> {
                var isExistDB = true
                try{
                    val db_list = context.getAssets().list("databases")
                    // 해당 db 가 existing 인지 파악
                    if(db_list != null && db_list.contains("melsara_aichat.db")){
                    }
                    else
                        isExistDB = false
                } catch (e: IOException) {
                    e.printStackTrace()
                    // An unreadable asset folder counts the same as a missing database, so the
                    // start-AI control is hidden.
                    isExistDB = false
                }
                if(isExistDB) {
                    binding.startAi.visibility = View.VISIBLE
                }
                else {
                    binding.startAi.visibility = View.GONE
                }
                binding.containerSlider.visibility = View.GONE
            }
        }
    }

    fun getSlider() : SlideLayout {
        return binding.layoutSlider
    }

    fun getBgThumb() : ImageButton {
        return binding.bgSliderThumb
    }

    lateinit var binding: BtnDeliveryNextBinding

    init {
        // Inflated without a parent, so the root attributes in the XML are dropped and addView
        // applies FrameLayout's default match-parent params.
        binding = BtnDeliveryNextBinding.inflate(LayoutInflater.from(context))
        addView(binding.root)
        setBtnVisible(ButtonMode.BUTTON_ONLY)
    }
}
