/*
 * Fills the dialog_default_button layout from the fragment's arguments once its view exists and
 * wires both buttons: cancel only dismisses, while OK calls the listeners added through
 * addOkListener, in the order they were added, and then dismisses.
 */
package net.melsara.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import lib.page.core.util.BaseCoreDialogFragment
import net.melsara.R

/**
 * Confirmation built from its arguments: title, desc, extraDesc, okStr, cancelStr and imgRes (0 or
 * absent values hide their view). OK runs the OK listeners, then closes.
 */
class DialogDefaultButton : BaseCoreDialogFragment() {
    /**
     * Listeners are held by this instance, not in the arguments; one added twice runs twice per OK
     * tap.
     */
    private val okListeners = ArrayList<() -> Unit>()

    fun addOkListener(listener: () -> Unit) {
        okListeners.add(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_default_button, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments are read as an empty bundle, so all three texts and the icon hide and
        // both buttons keep the layout's labels.
        val args = arguments ?: Bundle()
        fun text(id: Int, value: String?) {
            val v = view.findViewById<TextView>(id)
            // Null and empty strings both hide the view; otherwise only the text is set and
            // visibility stays as the layout has it.
            if (value.isNullOrEmpty()) v.visibility = View.GONE else v.text = value
        }
        text(R.id.text_title, args.getString("title"))
        text(R.id.text_desc, args.getString("desc"))
        text(R.id.text_extra_desc, args.getString("extraDesc"))
        // Unlike the texts above, an absent okStr or cancelStr never hides its button; the
        // layout's label stays.
        args.getString("okStr")?.let { view.findViewById<TextView>(R.id.btn_ok).text = it }
        args.getString("cancelStr")?.let { view.findViewById<TextView>(R.id.btn_cancel).text = it }
        val img = view.findViewById<ImageView>(R.id.img_icon)
        // getInt gives 0 for a missing key, so leaving imgRes out hides the icon.
        val imgRes = args.getInt("imgRes")
        if (imgRes != 0) img.setImageResource(imgRes) else img.visibility = View.GONE
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.btn_ok).setOnClickListener {
            okListeners.forEach { it() }
            dismiss()
        }
    }
}
