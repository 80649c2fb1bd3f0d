/*
 * Shows a dimmed popup with an edit button and a delete button, and reports the choice through one
 * Boolean callback. The caller sets onclick, directly or through setOnclickListener, before a
 * button is tapped. onCreateView inflates the layout and styles the window, then onViewCreated
 * sizes the window and wires the buttons. Each tap logs an event, invokes the callback and
 * dismisses the popup.
 */
package net.melsara.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions
import net.melsara.databinding.DialogEditMylistBinding

class DialogModifyButton: BaseCoreDialogFragment()
{
    /**
     * The callback receives false for edit and true for delete, so callers test the Boolean
     * against these values.
     */
    companion object
    {
        private val CLICK_EDIT = false
        val CLICK_DELETE = true

    }

    /**
     * Assigned in onCreateView; reading it before then throws.
     */
    lateinit var binding: DialogEditMylistBinding

    /**
     * When null, a tap only logs and dismisses.
     */
    var onclick: ((Boolean) -> Unit)? = null

    /** The form the own-list screen sets [onclick] by. */
    @JvmName("setOnclickListener")
    fun setOnclick(listener: (Boolean) -> Unit) {
        onclick = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = DialogEditMylistBinding.inflate(inflater, container, false)
        binding = v
        // Replaces the whole window attribute set with a fresh one that dims what is behind to
        // 0.8; the size is set afterwards in onViewCreated.
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.8f
        dialog?.window?.attributes = layoutParams
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return v.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // With no arguments the block is skipped and the layout's own visibility stays. With
        // arguments but no key, getBoolean returns false and the edit button is hidden.
        arguments?.let {
            val visibleEditMenu = it.getBoolean("isVisibleEditBtn")
            binding.btnEdit.visibility = if (visibleEditMenu) View.VISIBLE else View.GONE
        }
        //編集
        ViewExtensions.onThrottleClick(binding.btnEdit) {
            EventLogger.sendEventLog("click_popup_edit")
            onclick?.invoke(CLICK_EDIT)
            dismiss()
        }
        // 削除
        ViewExtensions.onThrottleClick(binding.btnDelete) {
            EventLogger.sendEventLog("click_popup_delete")
            onclick?.invoke(CLICK_DELETE)
            dismiss()
        }
    }
}
