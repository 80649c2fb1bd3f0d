/*
 * Lists a fixed set of off-app timeout choices in a RecyclerView and marks one with a check.
 * refreshData rebuilds mList, which holds the row keys in order, and mMap, which maps each key to
 * its title from the items_off_app array. It takes the selection from OffAppSettings.timeout only
 * while none is chosen. Binding a row shows its title, plus a check when its key equals
 * mSelectedKey. Clicking a row stores that key, logs an event and calls refreshData to redraw
 * every row. refreshData must run before any rows appear.
 */
package net.melsara.setting.lockscreen

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.OffAppSettings
import net.melsara.R

class OffAppItemAdapter(context: Context) :
    RecyclerView.Adapter<OffAppItemAdapter.ViewHolder>() {
    /**
     * mList holds row keys in display order and mMap holds each key's title. refreshData clears
     * and refills both.
     */
    var mList: MutableList<String> = arrayListOf()
    var mMap: MutableMap<String, String> = hashMapOf()
    var mContext: Context
    /**
     * Empty means nothing chosen yet. Once a row is clicked, this value wins over the stored
     * timeout.
     */
    private var mSelectedKey = ""

    /**
     * Reassigned on each bind to the holder being bound. Because it is lateinit, reading it before
     * any bind throws.
     */
    lateinit var mHolder: OffAppItemAdapter.ViewHolder

    init {
        mContext = context
    }

    fun getData(): Map<String, String> {
        return mMap
    }

    fun getSelectedKey(): String {
        return mSelectedKey
    }

    /**
     * Returns null when the selected key is not a row key, as with "", "repeat_10" or "repeat_30".
     */
    fun getSelectedTitle(): String? {
        return mMap[mSelectedKey]
    }

    private fun loadOffAppTimeout(): String {
        var key = ""
        with(OffAppSettings) {
            // A stored value that is a row key selects that row; anything else but the two repeat
            // values gives "". "repeat_10" and "repeat_30" match no row key, so they show no check mark.
            if (this@OffAppItemAdapter.mMap.containsKey(timeout)) {
                key = timeout
            } else if (timeout == "repeat_10") {
                key = "repeat_10"
            } else if (timeout == "repeat_30") {
                key = "repeat_30"
            }
        }
        return key
    }

    fun refreshData() {

        mList.clear()
        mMap.clear()

        // Keys pair with titles by index: with five titles, title 0 gets key "0" and title 4 gets
        // "today". A sixth title would throw ArrayIndexOutOfBoundsException, and fewer titles drop
        // the later keys.
        val keys = arrayOf("0", "10", "60", "180", "today")
        val titles = mContext.resources.getStringArray(R.array.items_off_app)

        for (i in titles.indices) {
            mList.add(keys[i])
            mMap[keys[i]] = titles[i]
        }

        // The stored timeout is read only while nothing is selected, so a clicked choice survives
        // later refreshes.
        if (TextUtils.isEmpty(mSelectedKey)) {
            mSelectedKey = loadOffAppTimeout()
        }

        // Redrawing every row clears the old check mark and shows the new one.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dialog_setting, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        mHolder = holder
        mHolder.applyTheme()

        val key = mList[i]
        if (!TextUtils.isEmpty(key)) {
            mHolder.text_content.text = mMap[key]

            // compareTo equal to 0 means an exact string match, so key "60" with mSelectedKey "60"
            // shows the check.
            if (key.compareTo(mSelectedKey) == 0) {
                mHolder.img_check.visibility = View.VISIBLE
            } else {
                mHolder.img_check.visibility = View.GONE
            }
        }

        // 항목 클릭
        mHolder.layout_item.setOnClickListener {
            // i was captured at bind time. refreshData rebuilds the same keys in the same order,
            // so i still names this row.
            mSelectedKey = mList[i]

            lib.page.core.util.EventLogger.sendEventLog("click_setting_off_app_$mSelectedKey")
            refreshData()
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var layout_item: LinearLayout = itemView.findViewById<View>(R.id.layout_item) as LinearLayout
        internal var text_content: TextView = itemView.findViewById<View>(R.id.text_content) as TextView
        internal var img_check: ImageView = itemView.findViewById<View>(R.id.img_check) as ImageView
        internal var underline: View = itemView.findViewById<View>(R.id.underline) as View



        /**
         * Clears any earlier filter and tints the check icon with theme1_appbar on every bind.
         */
        internal fun applyTheme() {

            img_check.clearColorFilter()
            img_check.setColorFilter(mContext.getColor(lib.page.core.R.color.theme1_appbar))
        }
    }



}
