/*
 * Shows one content item from an activity-scoped view model: a Glide-loaded image, a main text
 * whose first line is highlighted, a meaning and an explanation. onCreateView inflates the binding
 * first, then wires the content observer and the button listeners, which all read that binding.
 * The download and share buttons log an event tagged with the item's category code and hand this
 * fragment to the inherited downloadContent or shareContent. goneBtnForScreen switches between two
 * layouts and then captures the scroll view's first child as a bitmap.
 */
package com.callalin.delivery.view

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.callalin.delivery.R
import com.callalin.delivery.databinding.FragmentDeliveryEtcBinding
import com.callalin.delivery.databinding.ItemDialogAnimalBinding
import com.callalin.delivery.viewmodel.DeliveryOthersViewModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.page.core.dp
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions
import java.util.Hashtable

class DeliveryEtcFragment : DeliveryFragment() {
    lateinit var binding: FragmentDeliveryEtcBinding
    var animalDialogCount: Int = 1
    var viewArray = arrayListOf<ItemDialogAnimalBinding>()
    var keyUpAndDown: Int = DOWN_DIALOG

    companion object {
        private const val KEY_TALK_UP_DOWN = "KEY_TALK_UP_DOWN"
        private const val DOWN_DIALOG = 0
        private const val UP_DIALOG = 1
        private const val RANDOM_DIALOG = 2
    }

    /**
     * With ok false, the layout is set up for capture: logo shown, buttons made INVISIBLE so they
     * still keep their space, a 30dp top padding and the shaped background. With ok true, the
     * background is removed and the buttons are shown again.
     */
    override suspend fun goneBtnForScreen(ok: Boolean): Bitmap? {
        if(ok) {
            binding.layoutMain.background = null
            binding.imageLogo.visibility = View.GONE
            binding.btnImgDownload.visibility = View.VISIBLE
            binding.btnImgShare.visibility = View.VISIBLE
            binding.layoutMain.setPadding(26.dp, 0.dp, 26.dp, 20.dp)
        } else {
            binding.imageLogo.visibility = View.VISIBLE
            binding.btnImgDownload.visibility = View.INVISIBLE
            binding.btnImgShare.visibility = View.INVISIBLE
            binding.layoutMain.setPadding(26.dp, 30.dp, 26.dp, 15.dp)
            binding.layoutMain.setBackgroundResource(R.drawable.bg_delivery_shape)
        }
        // The bitmap is built inside a coroutine on the main dispatcher, and the caller suspends
        // on await until the deferred is completed.
        var result = CompletableDeferred<Bitmap?>()
        CoroutineScope(Dispatchers.Main).launch {
            // When ok, the result is already completed with null, so the captured bitmap is ignored.
            if (ok) result.complete(null)
            // The capture size comes from the scroll view's first child rather than the scroll
            // view itself, so content that has scrolled out of sight is included.
            result.complete(getBitmapFromView(binding.layoutScroll, binding.layoutScroll.getChildAt(0).width, binding.layoutScroll.getChildAt(0).height))
        }
        return result.await()
    }

    private val viewModel : DeliveryOthersViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding must be assigned before observeContent and initListeners run, because both read
        // it immediately or inside their callbacks.
        binding = DataBindingUtil.inflate<FragmentDeliveryEtcBinding>(inflater, R.layout.fragment_delivery_etc, container, false)
        binding.lifecycleOwner = this
        observeContent()
        initListeners()

        binding.txtAppName.text = resources.getString(R.string.app_name)
        // The launcher icon is looked up by name in this app's own package; if the lookup fails,
        // getIdentifier returns 0.
        var imageResource: Int = resources.getIdentifier(
            "ic_launcher",
            "mipmap",
            activity?.packageName
        )
        binding.imgAppIcon.setImageResource(imageResource)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun initListeners() {
        with(ViewExtensions) {
            binding.btnImgDownload.onThrottleClick {
                // If the content or its category code is null, the string template puts the text
                // "null" into the event name.
                EventLogger.sendEventLog("click_delivery_download_${viewModel.content.value?.get("category_code")}")
                lifecycleScope.launch(Dispatchers.Main) {
                    downloadContent(this@DeliveryEtcFragment)
                }
            }
            binding.btnImgShare.onThrottleClick {
                EventLogger.sendEventLog("click_delivery_share_${viewModel.content.value?.get("category_code")}")
                lifecycleScope.launch(Dispatchers.Main) {
                    // it is the clicked view, passed on to shareContent.
                    shareContent(this@DeliveryEtcFragment, it)
                }
            }
        }
    }

    fun observeContent() {
        with(viewModel) {
            // Runs again each time content changes, but only while the view lifecycle is active.
            content.observe(viewLifecycleOwner) {
                val content = (it as Hashtable<String, String>)

                // The image file name has .png swapped for .webp, so "a.png" loads "a.webp".
                Glide.with(binding.imgContent.context)
                    .load("https://cdn.example/bible/datas/flowers/" + content["image_1"]?.replace(".png", ".webp"))
                    .into(binding.imgContent)
                // The highlight covers the first line's length; "Hi\nThere" gives 2, so characters
                // 0 to 2 get the background colour.
                val index = content["main_content"]?.split("\n")?.get(0)?.length
                val colorSpan = BackgroundColorSpan(Color.parseColor("#dbeaff"))
                val span =
                    SpannableStringBuilder(content["main_content"] ?: "")
                // Exclusive spans must not be empty, so an empty first line gets no highlight.
                val end = index ?: 0
                if (end > 0) span.setSpan(colorSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                binding.textContent.text = span
                binding.textMeaning.text = content["meaning"]
                binding.textExplanation.text = content["explanation"]
            }
        }
    }
}
