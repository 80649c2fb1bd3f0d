/*
 * Shows a full-screen dimmed popup with a text-scale slider and two sample texts that resize as
 * the slider moves. onViewCreated reads the saved scale and applies it to the slider and the
 * samples, then forwards each seek value to progressAction. Closing stores the slider value, sends
 * it once more, then calls dismissAction. There is no cancel path as in DialogTextSize, so closing
 * through the button always saves.
 */
package net.melsara.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import lib.page.core.PrefsStore2
import lib.page.core.SeekChangeListener
import lib.page.core.SeekProgress
import lib.page.core.util.BaseCoreDialogFragment
import net.melsara.databinding.DialogContentSizePopupBinding

/**
 * フォントサイズ変更
 */
class DialogTextSizePopup: BaseCoreDialogFragment()
{

    companion object
    {

    }


    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    lateinit var binding: DialogContentSizePopupBinding

    var progressAction: ((Float) -> Unit)?= null
    var dismissAction: (() -> Unit)?= null


    fun addListener(progressAction: (Float) -> Unit, dismissAction: () -> Unit)
    {
        this.progressAction = progressAction
        this.dismissAction = dismissAction
    }



    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = DialogContentSizePopupBinding.inflate(inflater, container, false)
        binding = v
        // Fresh attributes dim the background to 0.8; the full-screen size is applied in
        // onViewCreated.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.8f
        dialog?.window?.attributes = layoutParams
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return v.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        var progress = PrefsStore2.getTextScale()

        binding.indSeekbar.setProgress(progress)
        // Sample sizes are base sizes times the scale: at 1.5 the center text gets 33 and the sub
        // text 24.
        binding.textCenter.setTextSize(22f*progress)
        binding.textSub.setTextSize(16f*progress)
        binding.indSeekbar.setOnSeekChangeListener(object :SeekChangeListener{
            override fun onStartTrackingTouch() {

            }

            override fun onStopTrackingTouch() {
            }

            override fun onSeeking(progress: SeekProgress?) {
                if (progress != null)
                {
                    progressAction?.invoke(progress.progressFloat)
                    // Uses the same 22 and 16 bases as the initial setup, so the preview matches
                    // what reopening shows.
                    binding.textCenter.setTextSize(progress.progressFloat*22f)
                    binding.textSub.setTextSize(progress.progressFloat*16f)
                }
            }

        })
        binding.btnClose.setOnClickListener{
            // Stored before the callbacks run, so a dismissAction that reads PrefsStore2 gets the
            // new scale.
            PrefsStore2.setTextScale(binding.indSeekbar.progressFloat)
            progressAction?.invoke(binding.indSeekbar.progressFloat)
            dismissAction?.invoke()
            dismiss()
        }

    }
}
