/*
 * Confirmation dialog whose title and optional icon resource travel in the fragment arguments set
 * by newInstance, while the OK actions live only in this instance's list. onViewCreated reads the
 * arguments back through requireArguments, so an instance made without newInstance has none to
 * read.
 */
package lib.page.core.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import lib.page.core.R
import lib.page.core.util.BaseCoreDialogFragment

/**
 * Confirmation with a title, an optional warning icon, and cancel / OK. OK runs the OK listeners,
 * then closes.
 */
class DialogTwoButton : BaseCoreDialogFragment() {
    /**
     * Runs in the order added; a listener added twice runs twice.
     */
    private val okListeners = ArrayList<() -> Unit>()

    fun addOkListener(listener: () -> Unit) {
        okListeners.add(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_two_button, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        view.findViewById<TextView>(R.id.text_title).text = args.getString(KEY_TITLE)
        val icon = view.findViewById<ImageView>(R.id.img_icon)
        val iconRes = args.getInt(KEY_ICON)
        // 0, the default in newInstance, means no icon, and GONE leaves no gap where the icon
        // would be.
        if (iconRes != 0) icon.setImageResource(iconRes) else icon.visibility = View.GONE
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            // Every listener runs before dismiss.
            okListeners.forEach { it() }
            dismiss()
        }
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_ICON = "warningIcon"

        fun newInstance(title: String, warningIcon: Int = 0) = DialogTwoButton().apply {
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putInt(KEY_ICON, warningIcon)
            }
        }
    }
}
