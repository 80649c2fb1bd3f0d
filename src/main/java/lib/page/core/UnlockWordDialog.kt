/*
 * Dialog for choosing an unlock word from a list or typing a custom one, then handing the choice
 * to an OnWordSelectListener. onCreate inflates the layout and binds the views. onAttachedToWindow
 * must run after it, because it uses those views to reset the input, build a fresh adapter, apply
 * the app locale and wire the buttons. Both buttons hide the keyboard and dismiss the dialog; only
 * Done reports a selection.
 */
package lib.page.core

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.InputFilter
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import lib.page.core.util.BaseCoreDialog
import net.melsara.R
import net.melsara.setting.lockscreen.UnlockWordAdapter

class UnlockWordDialog(context: Context) : BaseCoreDialog(context) {
    var listener: OnWordSelectListener? = null

    companion object {
        /**
         * Used only as index 0 into the single-slot input filter array.
         */
        const val DEFAULT_STATE = 0
    }

    private lateinit var layout_title: LinearLayout
    private lateinit var text_title: TextView
    lateinit var list: RecyclerView
    private lateinit var mAdapter: UnlockWordAdapter
    lateinit var layout_unlock_eidt: LinearLayout
    private lateinit var edit_user_input: EditText
    private lateinit var button_cancel: Button
    private lateinit var button_done: Button
    private var inputWatcher: TextWatcher? = null

    public interface OnWordSelectListener {
        public fun onWordSelected(name: String, word: String)
    }

    fun getEditUserInput(): EditText {
        return edit_user_input
    }

    /**
     * Uses the title layout's window token, so the views must already be bound by onCreate.
     */
    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(layout_title.windowToken, 0)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_setting_unlock)
        layout_title = findViewById<LinearLayout>(R.id.layout_title) as LinearLayout
        val iconTitle = findViewById<ImageView>(R.id.icon_title) as ImageView
        text_title = findViewById<TextView>(R.id.text_title) as TextView
        list = findViewById<RecyclerView>(R.id.list) as RecyclerView
        layout_unlock_eidt = findViewById<LinearLayout>(R.id.layout_unlock_eidt) as LinearLayout
        edit_user_input = findViewById<EditText>(R.id.edit_user_input) as EditText
        button_cancel = findViewById<Button>(R.id.button_cancel) as Button
        button_done = findViewById<Button>(R.id.button_done) as Button
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        text_title.setText(R.string.title_unlock_word)
        // Each attach clears the typed word and builds a new adapter, so state held by the old
        // adapter is dropped on reopen.
        getEditUserInput().setText("")
        val context = getContext()
        mAdapter = UnlockWordAdapter(this, context)
        list.setAdapter(mAdapter)
        // Applies the app's locale both as the JVM default and to the resources; a failure is only
        // printed, leaving the old configuration in place.
        try {
            val res = context.getResources()
            val conf = Configuration()
            conf.locale = AppConfig.mConstants.locale
            Locale.setDefault(AppConfig.mConstants.locale)
            res.updateConfiguration(conf, res.getDisplayMetrics())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        button_cancel.setOnClickListener {
            hideKeyboard()
            dismiss()
        }
        button_done.setOnClickListener {
            // The listener stores the choice: the typed word for "edit", else the choice's title.
            val key = mAdapter.selectedKey ?: "happy"
            listener?.onWordSelected(key, if (key == "edit") getEditUserInput().text.toString().trim() else mAdapter.selectedTitle ?: "")
            hideKeyboard()
            dismiss()
        }
        val fitArray = arrayOfNulls<InputFilter>(1)
        // Caps the custom word at six characters.
        fitArray[DEFAULT_STATE] = InputFilter.LengthFilter(6)
        getEditUserInput().setFilters(fitArray)
        // Removing the watcher from a previous attach first keeps listeners from stacking, since
        // this method runs on every attach.
        inputWatcher?.let { getEditUserInput().removeTextChangedListener(it) }
        inputWatcher = InputTextWatcher(this).also { getEditUserInput().addTextChangedListener(it) }
        layout_title.setBackgroundColor(getContext().getColor(lib.page.core.R.color.theme1_appbar))
        // Loads the list only after the adapter is attached to the RecyclerView.
        mAdapter.refreshData()
    }
}
