/*
 * Shows a two-button alert whose title and message come from the arguments Bundle built by
 * newInstance. Each button calls its listener method and then dismisses the dialog. The listener
 * is a plain field set by setListener and is not part of the arguments, so in a re-created
 * instance the buttons only close the dialog until setListener is called again.
 */
package net.melsara.util.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lib.page.core.util.BaseCoreDialogFragment
import net.melsara.R

/**
 * Alert with a title, a message and two buttons: left cancels, right confirms. Either one tells
 * the listener, then closes.
 */
class DialogAlert2Button : BaseCoreDialogFragment() {
    interface Listener {
        fun clickRight()
        fun clickLeft()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_alert_2button, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments or a key are missing, the text view gets null and shows nothing.
        view.findViewById<TextView>(R.id.text_title).text = arguments?.getString("title")
        view.findViewById<TextView>(R.id.text_desc).text = arguments?.getString("content")
        // The listener is called before dismiss, so it runs while the dialog is still attached.
        view.findViewById<View>(R.id.btn_left).setOnClickListener {
            listener?.clickLeft()
            dismiss()
        }
        view.findViewById<View>(R.id.btn_right).setOnClickListener {
            listener?.clickRight()
            dismiss()
        }
    }

    companion object {
        fun newInstance(title: String, content: String) = DialogAlert2Button().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("content", content)
            }
        }
    }
}
