/*
 * Lets the user pick a text scale on a slider inside a bottom sheet, previewing while dragging.
 * onViewCreated loads the stored scale from PrefsStore2 into the slider, then forwards every seek
 * position to progressAction. Save sends the final value once more, stores it and reports true to
 * dismissAction; cancel stores nothing and reports false. Sheet setup follows
 * DialogShareCopyDownload: expanded in onViewCreated, then made transparent and wrap-content in
 * onStart.
 */
package net.melsara.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import lib.page.core.PrefsStore2
import lib.page.core.SeekChangeListener
import lib.page.core.SeekProgress
import lib.page.core.util.BaseCoreBottomSheetDialog
import net.melsara.databinding.DialogContentSizeBinding

/**
 * フォントサイズ変更
 */
class DialogTextSize: BaseCoreBottomSheetDialog()
{

    companion object
    {

    }


    var _binding: DialogContentSizeBinding? = null

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Called with the slider's float value on every seek and again on save.
     */
    var progressAction: ((Float) -> Unit)?= null
    /**
     * Receives true after save and false after cancel.
     */
    var dismissAction: ((Boolean) -> Unit)?= null

    fun addListener(progressAction: (Float) -> Unit, dismissAction: (Boolean) -> Unit)
    {
        this.progressAction = progressAction
        this.dismissAction = dismissAction
    }

    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DialogContentSizeBinding.inflate(inflater, container, false)
        // No later step in this class turns cancel back on.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        return binding.root
    }


    override fun onStart() {
        super.onStart()

        // 背景を透明にし、高さを内容に合わせる
        dialog?.run {
            // WRAP_CONTENT here overrides the MATCH_PARENT from onViewCreated, which runs first.
            findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let { sheet ->
                sheet.background = null
                sheet.setBackgroundColor(Color.TRANSPARENT)
                sheet.layoutParams = sheet.layoutParams.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
        sheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheetBehavior = BottomSheetBehavior.from(sheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        // The slider starts at the saved scale, so reopening shows the last saved value.
        var progress = PrefsStore2.getTextScale()

        binding.indSeekbar.setProgress(progress)
        binding.indSeekbar.setOnSeekChangeListener(object :SeekChangeListener
        {
            override fun onStartTrackingTouch() {

            }

            override fun onStopTrackingTouch() {
            }

            override fun onSeeking(progress: SeekProgress?) {
                if (progress != null)
                {
                    // This is a live preview only; nothing is stored while dragging.
                    progressAction?.invoke(progress.progressFloat)
                }
            }

        })

        binding.btnCancel.setOnClickListener{
            // Cancel leaves PrefsStore2 untouched and does not send the starting value back
            // through progressAction; false is the only signal.
            dismissAction?.invoke(false)
            dismiss()
        }
        binding.btnSave.setOnClickListener{
            // The value is sent before it is stored and before dismissAction(true), so the
            // receiver sees the new scale first.
            progressAction?.invoke(binding.indSeekbar.progressFloat)
            PrefsStore2.setTextScale(binding.indSeekbar.progressFloat)
            dismissAction?.invoke(true)
            dismiss()
        }
    }
}
