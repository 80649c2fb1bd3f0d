/*
 * Shows a dialog fragment whose switch controls the "NEXT_OK_BUTTON" preference in PrefsStore2,
 * which defaults to true. onCreateView inflates the shared lockscreen layout and dims the window
 * behind it. onViewCreated stretches the window to full width and fills both text views from the
 * stored value. It then attaches a listener that saves and logs each toggle. Unlike the cover
 * dialog, both textContent and textInfo change with the switch. The OK button reports the current
 * switch state through onDismiss and dismisses.
 */
package net.melsara.setting.lockscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import lib.page.core.PrefsStore2
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.databinding.DialogLockscreenNextBinding

/**
 * The callback receives the switch state at OK. The default does nothing, and as a var it can be
 * swapped after construction.
 */
class DialogLockscreenNext(var onDismiss: (next: Boolean) -> Unit = {}) :
    BaseCoreDialogFragment() {

    lateinit var binding: DialogLockscreenNextBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        binding = DialogLockscreenNextBinding.inflate(inflater, container, false)

        // A fresh LayoutParams asks for dimming at 0.8 and a transparent background. The width is
        // set later, once the view exists.
        val lp = WindowManager.LayoutParams()
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.dimAmount = 0.8f
        dialog?.window?.attributes = lp
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent);

        return binding.root
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 다이얼로그 너비를 부모 너비만큼 채우기
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        // Initial text and switch state come from the preference before the listener exists, so
        // opening the dialog never triggers a write or a log event.
        if (PrefsStore2.getBoolean("NEXT_OK_BUTTON", true)) {
            binding.textInfo.text =
                resources.getString(R.string.on_lockscreen_next_sub)
            binding.textContent.text =
                resources.getString(R.string.on_lockscreen_next)
            binding.checkNext.isChecked = true
        } else {
            binding.textInfo.text =
                resources.getString(R.string.off_lockscreen_next_sub)
            binding.textContent.text = resources.getString(R.string.off_lockscreen_next)
            binding.checkNext.isChecked = false
        }

        // Every change is persisted immediately, independent of OK. Both text views are rewritten
        // so they stay in step with the switch.
        binding.checkNext.setOnCheckedChangeListener { button, b ->
            PrefsStore2.putBoolean("NEXT_OK_BUTTON", b)

            if (b) {
                lib.page.core.util.EventLogger.sendEventLog("click_setting_ok_toggle_on")
                binding.textInfo.text =
                    resources.getString(R.string.on_lockscreen_next_sub)
                binding.textContent.text = resources.getString(R.string.on_lockscreen_next)
            } else {
                lib.page.core.util.EventLogger.sendEventLog("click_setting_ok_toggle_off")
                binding.textContent.text =
                    resources.getString(R.string.off_lockscreen_next)
                binding.textInfo.text = resources.getString(R.string.off_lockscreen_next_sub)
            }
        }

        // onDismiss sees the switch's final state, then the dialog closes while allowing state
        // loss.
        binding.buttonOk.onThrottleClick {
            onDismiss(binding.checkNext.isChecked)
            dismissAllowingStateLoss()
        }
    }

    companion object
}
