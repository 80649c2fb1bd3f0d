/*
 * Backs the unlock-word choice list in an UnlockWordDialog by pairing three fixed keys ("happy",
 * "unlock", "edit") by index with localized titles and tracking one selected key. refreshData
 * rebuilds the key list and key-to-title map, loads the selection from UnlockWordStore when none
 * is set, shows or hides the dialog's custom-word area, and redraws every row. Each bind draws one
 * row from the selection and attaches a click handler. That handler changes the selection, calls
 * refreshData again, and then either focuses the custom-word field or clears it and hides the
 * keyboard.
 */
package net.melsara.setting.lockscreen

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.UnlockWordDialog
import lib.page.core.UnlockWordStore
import net.melsara.R

class UnlockWordAdapter(dialog: UnlockWordDialog, context: Context) : RecyclerView.Adapter<UnlockWordAdapter.ViewHolder>() {
    var mContext: Context
    /**
     * Holds the holder most recently bound; setSelectedItem and setItemClickListener read it, so
     * they only act on the right row when called right after onBindViewHolder assigns it.
     */
    lateinit var mHolder: ViewHolder
    var mDialog: UnlockWordDialog
    var mList: MutableList<String> = ArrayList()
    var mMap: MutableMap<String, String> = HashMap()
    private var mSelectedKey: String? = null

    init {
        mContext = context
        mDialog = dialog
    }

    /**
     * Turns the stored word into a list key: "happy" and "unlock" come back unchanged, and any
     * other word is copied into the dialog's edit field and becomes "edit". For a stored
     * "sunrise", the field shows "sunrise" and the "edit" row is selected.
     */
    private fun loadUnlockWord(): String {
        var unlockWord = UnlockWordStore.load()
        if (unlockWord.contentEquals("happy") || unlockWord.contentEquals("unlock")) {
        } else {
            // a custom word is shown in the edit field and selected as "edit"
            mDialog.getEditUserInput().setText(unlockWord)
            unlockWord = "edit"
        }
        return unlockWord
    }

    private fun setItemClickListener(position: Int) {
        mHolder.layout_item.setOnClickListener(View.OnClickListener { view: View? ->
            mSelectedKey = mList[position]
            // Rebuilding redraws every row's check mark and shows or hides the custom-word area
            // for the new key.
            refreshData()
            val selectedKey = mSelectedKey
            if (selectedKey != null) {
                if (selectedKey.contentEquals("edit")) {
                    mDialog.layout_unlock_eidt.requestFocus()
                    val imm = mDialog.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Focus and the forced soft keyboard are posted 300 ms later, after
                    // refreshData has already made the custom-word area visible.
                    mDialog.list.postDelayed({
                        mDialog.getEditUserInput().requestFocus()
                        imm.showSoftInput(mDialog.getEditUserInput(), InputMethodManager.SHOW_FORCED)
                    }, 300)
                } else {
                    // Picking a fixed word discards any typed custom word and closes the keyboard.
                    mDialog.getEditUserInput().setText("")
                    mDialog.hideKeyboard()
                }
            }
        })
    }

    private fun setSelectedItem(position: Int) {
        val key = mList[position]
        if (!TextUtils.isEmpty(key)) {
            mHolder.text_content.text = mMap[key]
            // getItemCount is zero until refreshData runs, and refreshData sets this key when it
            // is empty, so it is non-null whenever a row is bound; the selected row gets the check
            // mark and bold text.
            if (key.contentEquals(mSelectedKey!!)) {
                mHolder.img_check.visibility = View.VISIBLE
                mHolder.text_content.typeface = Typeface.create("sans-serif", Typeface.BOLD)
            } else {
                mHolder.img_check.visibility = View.GONE
                mHolder.text_content.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            }
        }
    }

    val data: Map<String, String>
        get() = mMap

    override fun getItemCount(): Int {
        return mList.size
    }

    val selectedKey: String?
        get() = mSelectedKey

    val selectedTitle: String?
        get() = mMap[mSelectedKey]

    fun refreshData() {
        mList.clear()
        mMap.clear()
        // Keys pair with titles by index, so the resource array's order must follow happy, unlock,
        // edit.
        val KEY_ARRAY = arrayOf("happy", "unlock", "edit")
        val TITLE_ARRAY = mContext.resources
                .getStringArray(R.array.titles_unlock_word)
        val length = TITLE_ARRAY.size
        for (i in 0 until length) {
            mList.add(KEY_ARRAY[i])
            mMap.put(KEY_ARRAY[i], TITLE_ARRAY[i])
        }
        // Only an unset selection is loaded from the store, so a key chosen by a click survives
        // later rebuilds.
        if (TextUtils.isEmpty(mSelectedKey)) {
            mSelectedKey = loadUnlockWord()
        }
        val selectedKey = mSelectedKey
        if (selectedKey != null) {
            if (selectedKey.contentEquals("edit")) {
                mDialog.layout_unlock_eidt.visibility = View.VISIBLE
            } else {
                mDialog.layout_unlock_eidt.visibility = View.GONE
            }
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        mHolder = holder
        mHolder.applyTheme()
        setSelectedItem(position)
        setItemClickListener(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_dialog_setting, parent, false)
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var layout_item: LinearLayout
        internal var text_content: TextView
        internal var img_check: ImageView

        init {
            layout_item = itemView.findViewById<View>(R.id.layout_item) as LinearLayout
            text_content = itemView.findViewById<View>(R.id.text_content) as TextView
            img_check = itemView.findViewById<View>(R.id.img_check) as ImageView
        }

        /**
         * Runs on every bind, so a recycled holder's check icon is re-tinted with the app-bar
         * theme color.
         */
        internal fun applyTheme() {
            img_check.clearColorFilter()
            img_check.setColorFilter(mContext.getColor(lib.page.core.R.color.theme1_appbar))
        }
    }
}
