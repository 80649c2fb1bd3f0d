/*
 * Shows a bottom sheet with share, copy and download buttons, each running the caller's action and
 * then closing the sheet. addListener stores the three actions. onCreateView inflates the binding,
 * and onViewCreated expands the sheet and wires the buttons. onStart, which runs after
 * onViewCreated, clears the sheet background and sizes the sheet to its content.
 */
package net.melsara.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import lib.page.core.util.BaseCoreBottomSheetDialog
import lib.page.core.util.ViewExtensions
import net.melsara.databinding.DialogShareCopyDownloadBinding

class DialogShareCopyDownload: BaseCoreBottomSheetDialog()
{
    companion object
    {

    }

    var _binding: DialogShareCopyDownloadBinding? = null

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Each action may stay null; a tap then only closes the sheet.
     */
    var shareAction: (() -> Unit)? = null
    var copyAction: (() -> Unit)? = null
    var downloadAction: (() -> Unit)? = null


    fun addListener(shareAction: () -> Unit, copyAction: () -> Unit, downloadAction: () -> Unit)
    {
        this.shareAction = shareAction
        this.copyAction = copyAction
        this.downloadAction = downloadAction
    }
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = DialogShareCopyDownloadBinding.inflate(inflater, container, false)
        // Cancel is turned off here and turned back on in onViewCreated, so once the sheet is
        // shown, outside taps and back close it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        return binding.root
    }


    override fun onStart() {
        super.onStart()

        // 背景を透明にし、高さを内容に合わせる
        dialog?.run {
            // Height is set to WRAP_CONTENT here; because onStart follows onViewCreated, this
            // replaces the MATCH_PARENT set there.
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
        // The cast throws if the dialog or the bottom sheet container is absent.
        val sheet = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout
        sheet.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Starting expanded shows the whole sheet at once rather than a partial peek.
        bottomSheetBehavior = BottomSheetBehavior.from(sheet)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)

        ViewExtensions.onThrottleClick(binding.btnShare) {
            shareAction?.invoke()
            // Unlike dismiss, dismissAllowingStateLoss does not throw when the state has already
            // been saved.
            dismissAllowingStateLoss()
        }

        ViewExtensions.onThrottleClick(binding.btnCopy) {
            copyAction?.invoke()
            dismissAllowingStateLoss()
        }
        ViewExtensions.onThrottleClick(binding.btnDownload) {
            downloadAction?.invoke()
            dismissAllowingStateLoss()
        }
    }
}
