/*
 * Shows a bottom sheet with two choice buttons and a skip button, and reports which one closed it.
 * A click on the catholic button stores true in `result`, a click on the christian button stores
 * false, and skip leaves it null. Each of these clicks then dismisses the sheet. `onDismiss` turns
 * `result` and `isClickSkip` into an event name and passes `result` to `listener`. The button
 * labels and their order come from the fragment arguments, and `onStart` removes the background of
 * the Material bottom sheet container.
 */
package lib.page.core.permissions

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import lib.page.core.databinding.BottomSheetBibleSelectBinding
import lib.page.core.databinding.LayoutPermissionButtonBinding
import lib.page.core.util.BaseCoreBottomSheetDialog
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick

class BibleSelectBottomSheetDialog : BaseCoreBottomSheetDialog() {

    var _binding: BottomSheetBibleSelectBinding? = null
    /**
     * Throws if read before `onCreateView` has inflated `_binding`.
     */
    val binding get() = _binding!!

    /**
     * Null means neither option was picked: skip was pressed, or the sheet closed some other way.
     * True is catholic and false is christian.
     */
    var result: Boolean? = null
    /**
     * Tells the skip button apart from other dismissals, such as back or a swipe, since both leave
     * `result` null.
     */
    var isClickSkip = false
    var isCatholicDefault = false
    /**
     * Called once from `onDismiss`, with whatever `result` holds at that moment.
     */
    var listener: ((Boolean?) -> Unit)? = null

    companion object {
        private val REQ_ONLY_OVERLAY = "reqOnlyOverlay"
        val AUTO_START = "autoStart"

        /**
         * Argument keys read in `onCreateView`. The two string keys supply the button labels.
         */
        private val IS_CATHOLIC_DEFAULT = "catholic_default"
        private val CATHOLIC_STRING = "catholic_string"
        private val CHRISTIAN_STRING = "christian_string"
    }
    var onDismiss: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View {
        CLog.e("JDOE_0418", "onCreateView")
        _binding = BottomSheetBibleSelectBinding.inflate(inflater, container, false)

        // Skip only sets the flag, so `result` stays null for the listener.
        binding.btnSkip.onThrottleClick {
            isClickSkip = true
            dismissAllowingStateLoss()
        }

        // Missing arguments or a missing key give false, so the christian button comes first.
        isCatholicDefault = arguments?.getBoolean(IS_CATHOLIC_DEFAULT) ?: false

        // Both branches add the same two buttons with the same results. Only their order differs,
        // and the second button gets a top margin from `UiUtil.getPixel(14)` to separate it from
        // the first.
        if (isCatholicDefault) {
            val catholic = LayoutPermissionButtonBinding.inflate(inflater, container, false)
            catholic.textTitle.setText(arguments?.getString(CATHOLIC_STRING))
            catholic.root.onThrottleClick {
                result = true
                dismissAllowingStateLoss()
            }
            binding.fieldContent.addView(catholic.root)
            val christian = LayoutPermissionButtonBinding.inflate(inflater, container, false)
            christian.textTitle.setText(arguments?.getString(CHRISTIAN_STRING))
            christian.root.onThrottleClick {
                result = false
                dismissAllowingStateLoss()
            }

            binding.fieldContent.addView(
                christian.root,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = UiUtil.getPixel(14) })
        } else {
            val christian = LayoutPermissionButtonBinding.inflate(inflater, container, false)
            christian.textTitle.setText(arguments?.getString(CHRISTIAN_STRING))
            christian.root.onThrottleClick {
                result = false
                dismissAllowingStateLoss()
            }

            binding.fieldContent.addView(christian.root)

            val catholic = LayoutPermissionButtonBinding.inflate(inflater, container, false)
            catholic.textTitle.setText(arguments?.getString(CATHOLIC_STRING))
            catholic.root.onThrottleClick {
                result = true
                dismissAllowingStateLoss()
            }

            binding.fieldContent.addView(
                catholic.root,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = UiUtil.getPixel(14) })
        }

        EventLogger.sendEventLog("bible_select_create")
        return binding.root;
    }

    override fun onDismiss(dialog: DialogInterface) {
        // For example, the catholic button gives `result` true and the name "catholic". A back
        // press with nothing chosen gives "pass". The skip button replaces whatever name was
        // computed with "skip".
        var name = if (result == null)"pass"else if (result == true) "catholic" else "christian"
        if(isClickSkip) {
            name = "skip"
        }
        CLog.e("click_bible_select_${name}")
        EventLogger.sendEventLog("click_bottom_bible_select_$name")
        // The listener runs before `super.onDismiss`, so it still sees this fragment before the
        // base dismissal logic.
        listener?.invoke(result)
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // With the container's background removed, only the inflated layout's own background
            // is visible.
            val bottomSheet = findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)

            bottomSheet?.background = null
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
