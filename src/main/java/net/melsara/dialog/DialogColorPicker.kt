/*
 * Shows a bottom-sheet color picker whose title depends on an isBackground argument. Callers
 * register callbacks with addListener before showing it. Each color tap is forwarded through
 * userClickColor to colorAction, while Cancel and Save report through dismissAction whether a
 * color was kept and then dismiss the sheet. The sheet ignores outside taps and the back press, so
 * those two buttons are how the user closes it.
 */
package net.melsara.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import lib.page.core.PrefsStore2
import lib.page.core.util.BaseCoreBottomSheetDialog
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.databinding.DialogSelectColorBinding

class DialogColorPicker: BaseCoreBottomSheetDialog() {
    var _binding : DialogSelectColorBinding? = null
    /**
     * Valid only after onCreateView has inflated the layout, and reading it earlier throws.
     */
    val binding: DialogSelectColorBinding
        get() = _binding!!

    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null

    var colorAction: ((Int) -> Unit)? = null
    var dismissAction: ((Boolean) -> Unit)? = null
    fun addListener(colorAction: ((Int) -> Unit), dismissAction: ((Boolean) -> Unit)) {
        this.colorAction = colorAction
        this.dismissAction = dismissAction
    }

    companion object {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogSelectColorBinding.inflate(inflater, container, false)
        // Outside taps and back presses no longer close the sheet, which leaves Cancel and Save to
        // end it.
        getDialog()?.setCanceledOnTouchOutside(false)
        getDialog()?.setCancelable(false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        getDialog()?.let {
            val bottomSheet =
                it.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                it.background = null
                it.setBackgroundColor(Color.TRANSPARENT)
                // onStart runs after onViewCreated, so this WRAP_CONTENT height replaces the
                // MATCH_PARENT height set there.
                it.layoutParams = it.layoutParams.apply {
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bottomSheet =
            getDialog()?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
        bottomSheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        bottomSheetBehavior =
            BottomSheetBehavior.from<View>(bottomSheet).apply {
                // Opens the sheet fully expanded instead of in its peek state.
                state = BottomSheetBehavior.STATE_EXPANDED
            }

        // user click type
        arguments?.let {
            val isBackground = it.getBoolean("isBackground", false)
            // A missing argument bundle keeps the layout's own title, and a bundle without the key
            // falls back to the font color title.
            binding.textTitle.text = when (isBackground) {
                true -> resources.getString(R.string.str_background_color)
                else -> resources.getString(R.string.str_font_color)
            }
        }

        binding.colorPickerView.mListener = ::userClickColor

        // cancel
        binding.btnCancel.onThrottleClick {
            dismissAction?.invoke(false)
            dismissAllowingStateLoss()
        }

        // save
        binding.btnSave.onThrottleClick {
            // When a color is selected and dismissAction is registered, this reports true,
            // dismisses and returns; otherwise it falls through to report false.
            binding.colorPickerView.nowSelectColor?.let {
                dismissAction?.invoke(true)?.let {
                    dismissAllowingStateLoss()
                    return@onThrottleClick
                }
            }

            dismissAction?.invoke(false)
            dismissAllowingStateLoss()
        }

        // init setting
        val themeColor = PrefsStore2.getInt(0, "THEME_COLOR")
        // A stored value of 0 skips preselection and leaves the picker at its default position.
        if (themeColor != 0) {
            binding.colorPickerView.setInitClickPosition(themeColor)
        }
    }

    fun userClickColor(color: Int) {
        colorAction?.invoke(color)
    }
}
