/*
 * Shows a dialog with two switches backed by the stored booleans "MAIN_PHOTO_AFFIRMATION" and
 * "MAIN_PHOTO_QUOTE". onCreateView inflates the layout and sets up a dimmed window with a
 * transparent background. onViewCreated reads both flags, sets the switches from them, and then
 * attaches listeners that save and log every toggle at once. The OK button passes both switch
 * states to onDismiss and then closes the dialog. onDismiss is a plain field, so
 * setOnDismissListener must be called on the same instance that is shown.
 */
package net.melsara.setting.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import lib.page.core.PrefsStore
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions
import net.melsara.R
import net.melsara.databinding.DialogMainPhotoOnOffBinding

class DialogMainPhotoOnOff : BaseCoreDialogFragment() {
    lateinit var binding: DialogMainPhotoOnOffBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogMainPhotoOnOffBinding.inflate(inflater, container, false)
        // A new LayoutParams replaces the window attributes, turning on dimming behind the dialog
        // at 0.8 on the 0 to 1 scale, where 1 is fully dark.
        val lp = WindowManager.LayoutParams().apply {
            flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            dimAmount = 0.8f
        }
        dialog?.window?.attributes = lp
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stretches the window to full width while its height follows the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Missing keys read as true, so on first use both switches start on.
        val isOnNextMainPhoto = PrefsStore.getBoolean("MAIN_PHOTO_AFFIRMATION", true)
        val isOnQuote = PrefsStore.getBoolean("MAIN_PHOTO_QUOTE", true)

        // The switches are set before the listeners are attached, so these assignments neither
        // save nor log anything.
        binding.checkNext.isChecked = isOnNextMainPhoto
        binding.checkQuote.isChecked = isOnQuote
        binding.textInfo.text = resources.getString(R.string.setting_affirmation_on)
        binding.textQuoteInfo.text = resources.getString(R.string.setting_quote_on)

        // Each toggle is saved right away, so a change stays stored even if the dialog closes
        // without OK.
        binding.checkNext.setOnCheckedChangeListener { _, isChecked ->
            PrefsStore.putBoolean("MAIN_PHOTO_AFFIRMATION", isChecked)
            if (isChecked) {
                EventLogger.sendEventLog("click_setting_affirmation_toggle_on")
            } else {
                EventLogger.sendEventLog("click_setting_affirmation_toggle_off")
            }
        }

        binding.checkQuote.setOnCheckedChangeListener { _, isChecked ->
            PrefsStore.putBoolean("MAIN_PHOTO_QUOTE", isChecked)
            if (isChecked) {
                EventLogger.sendEventLog("click_setting_quote_toggle_on")
            } else {
                EventLogger.sendEventLog("click_setting_quote_toggle_off")
            }
        }

        // The with block brings the onThrottleClick extension into scope.
        with(ViewExtensions) {
            binding.buttonOk.onThrottleClick {
                // These are the states at tap time, which match the saved values because every
                // toggle was already written.
                onDismiss?.invoke(binding.checkNext.isChecked, binding.checkQuote.isChecked)
                // Unlike dismiss(), this does not throw if the fragment's state has already been
                // saved.
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * When this is null, OK only closes the dialog.
     */
    var onDismiss: ((isNextOn: Boolean, isQuoteOn: Boolean) -> Unit)? = null

    fun setOnDismissListener(onDismiss: (isNextOn: Boolean, isQuoteOn: Boolean) -> Unit) {
        this.onDismiss = onDismiss
    }

    companion object {
        @JvmStatic
        fun newInstance(): DialogMainPhotoOnOff {
            val args = Bundle()
            val fragment = DialogMainPhotoOnOff()
            fragment.arguments = args
            return fragment
        }
    }
}
