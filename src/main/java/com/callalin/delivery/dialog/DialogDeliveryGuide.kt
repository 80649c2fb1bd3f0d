/*
 * Shows a full-screen dialog that introduces delivery content, with one phrase of the description
 * drawn larger and in a highlight color. onCreateView inflates the view. onViewCreated makes the
 * window transparent, styles the description and wires the close button to dismiss. onStart then
 * sizes and dims the window, once the dialog window exists.
 */
package com.callalin.delivery.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.callalin.delivery.R
import com.callalin.delivery.databinding.DialogDeliveryGuideBinding

import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.ViewExtensions.onThrottleClick

class DialogDeliveryGuide : BaseCoreDialogFragment() {
    /**
     * Assigned in onCreateView, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding : DialogDeliveryGuideBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogDeliveryGuideBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val window = it.window
            val layoutParams = window?.attributes

            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // Darks everything behind the dialog at 0.9, which shows through the transparent
            // background set in onViewCreated.
            layoutParams?.dimAmount = 0.9f
            window?.attributes = layoutParams
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 스타일
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val content = getString(R.string.txt_delivery_introduce_desc)
        val highlightColor = getString(R.string.txt_highlight_introduce)

        val spannableStringBuilder = SpannableStringBuilder(content)
        try {
            // For example, a 5-character phrase found at index 10 gets both spans over 10 to 15.
            // If the phrase is not in the description, indexOf gives -1 and setSpan throws. The
            // catch below then logs it, and textDesc keeps the text from its layout.
            val startIndex = content.indexOf(highlightColor)
            val endIndex = startIndex + highlightColor.length

            spannableStringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#8c87fb")),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 강조 문구 크기 설정 (1.2배)
            spannableStringBuilder.setSpan(
                RelativeSizeSpan(1.2f),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.textDesc.text = SpannableString.valueOf(spannableStringBuilder)
        } catch (e: java.lang.Exception){
            e.printStackTrace()
        }

        binding.btnClose.onThrottleClick {
            dismiss()
        }
    }
}
