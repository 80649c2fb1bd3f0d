/*
 * Shows a full-screen dialog that lists every delivery category as a row with an icon, a title, a
 * default time and an on/off switch. onViewCreated sizes the window, wires the Done button and
 * then builds the rows. Rows are read from the deliv_category table in AppDatabase, and each one
 * is inflated by inflateSettingItem. The switch writes the enable flag back through AppDatabase.
 * Tapping the time opens DeliveryTimeDialog and stores the chosen default_time. Tapping a row
 * opens DeliveryOthersActivity and dismisses the dialog.
 */
package com.callalin.delivery

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.delivery.databinding.DialogDeliverySettingBinding
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Hashtable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import lib.page.core.AppContextHolder
import lib.page.core.AppDatabase
import lib.page.core.DefaultDeliveryType
import lib.page.core.DeliveryDatabase
import lib.page.core.DeliveryTimeDialog
import lib.page.core.DpConverter
import lib.page.core.applyCurrentThemewithInterval
import lib.page.core.applyCurrentThemewithLanguage
import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions

/**
 * #. ClassName : DialogDeliverySetting
 * #. Comment : 設定（デリバリー）
 **/
class DialogDeliverySetting: BaseCoreDialogFragment() {
    val RUNIO: CoroutineDispatcher = Dispatchers.IO
    /**
     * Called by the Done button just before the dialog is dismissed; when it is null, the button
     * only dismisses.
     */
    var settingDoneListener: (() -> Unit) ?= null
    /**
     * Assigned in onCreateView; every later method reads views through it, so none of them may run
     * before the view is created.
     */
    lateinit var binding: DialogDeliverySettingBinding

    companion object {
        private val REQ_ONLY_OVERLAY = "reqOnlyOverlay"
        private val AUTO_START = "autoStart"
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding is inflated with no parent and is not attached. The window's size is set in
        // onViewCreated instead.
        binding = DialogDeliverySettingBinding.inflate(layoutInflater, null, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both dimensions match the parent, so the dialog covers the whole screen rather than
        // wrapping its content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(
                resources.getColor(
                    R.color.spotlight_box_background,
                    null
                )
            )
        )
        dialog?.window?.clearFlags(2)

        // Both calls use binding, which onCreateView has already set by this point.
        setListener()
        setDynamicInitView()
    }

    /**
     * Creates the shared DeliveryDatabase on first use and runs a subject query under its lock,
     * ignoring any exception. It then turns each deliv_category row into a string map and appends
     * one inflated view per row to dynamicContainer. The container is never cleared, so a second
     * call would add every row again.
     */
    fun setDynamicInitView(){
        var m = arrayListOf<Hashtable<String, String>>()
        if (DeliveryDatabase.instance == null) {
            DeliveryDatabase.instance = DeliveryDatabase()
        }
        val deliveryDatabase = DeliveryDatabase.instance!!
        // Holds the same lock that inflateSettingItem takes, so the two never query this database
        // object at the same time.
        synchronized(deliveryDatabase) {
            try {
                // For each enabled subject, the query returns the subject's columns together with
                // item_count, the number of deliv_content rows whose category belongs to that
                // subject.
                val subjectCursor = deliveryDatabase.getDatabase()
                    .rawQuery("SELECT \n(SELECT COUNT(*) FROM deliv_content c1 INNER JOIN deliv_category c2 ON c1.category_code=c2.category_code WHERE c2.subject_code=s1.subject_code) as item_count,\n* \nFROM deliv_subject s1 WHERE s1.enable=1;",
                        null)
                DeliveryDatabase.readRows(subjectCursor)
            } catch (e: Exception) {
            }
        }

        // Categories come from AppDatabase's helper, which is a separate database object from
        // DeliveryDatabase.
        val readableDatabase = AppDatabase.getInstance().databaseHolder.helper.readableDatabase
        val query = String.format("SELECT * FROM deliv_category ORDER BY category_index ASC")
        val cursor = readableDatabase.rawQuery(query, null)
        m = ArrayList()
        // moveToFirst returns false for an empty table, so no rows and no views are produced.
        if (cursor.moveToFirst()) {
            do {
                val row = Hashtable<String, String>()
                val columnNames = cursor.columnNames
                for (columnName in columnNames) {
                    try {
                        val columnIndex = cursor.getColumnIndex(columnName)
                        if (columnIndex >= 0) {
                            val value = cursor.getString(columnIndex)
                            CLog.d("DBTAG_PRAY", "$columnName :: $value")
                            // Null or blank values are left out of the map, so a later lookup
                            // returns null for them. For example, an empty default_time leaves the
                            // summary text unchanged and makes the time button do nothing.
                            if (!value.isNullOrBlank()) {
                                row[columnName] = value.toString()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                m.add(row)
            } while (cursor.moveToNext())
        }
        cursor.close()

        for ((idx, item) in m.withIndex()){
            // isLast is true only for the final element; with three categories, idx 2 gives 3 ==
            // 3, and only that row hides its underline.
            val view = inflateSettingItem(item, m.size == idx + 1)
            binding.dynamicContainer.addView(view)
        }
    }


    private fun setListener(){

        // The throttled click runs the listener first and dismisses afterwards, so the listener
        // runs while the fragment is still showing.
        ViewExtensions.onThrottleClick(binding.btnDone) {
            CLog.e( "settingDoneListener :: " + settingDoneListener)
            settingDoneListener?.invoke()
            dismiss()
        }
    }

    /**
     * Parses an "HH:mm" string and reformats it with a date in front, as DeliveryTimeDialog takes.
     * Because only the time was parsed, the date part is the epoch day: "07:30" becomes
     * "1970-01-01 07:30". A malformed string throws ParseException here.
     */
    @SuppressLint("SimpleDateFormat")
    internal fun showDeliveryNumberPicker(setTextView: TextView, categoryCode: String, timeString: String) {
        // Does nothing while the fragment has no activity.
        activity?.let { current ->
            val sdf = SimpleDateFormat("HH:mm")
            val dateTime = sdf.parse(timeString)
            val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm")
            val dateString = sdf2.format(dateTime)
            DeliveryTimeDialog(
                current,
                dateString
            ).apply {
                // The picked time is cut down to hour and minute and zero-padded, so 9:05 becomes
                // "09:05". It is shown in the row and written as that category's default_time
                // while holding the databaseHolder lock.
                onTimeSelected = { time , isNull ->
                    val calendar = Calendar.getInstance()
                    calendar.time = time
                    val hours = calendar.get(Calendar.HOUR_OF_DAY)
                    val minutes = calendar.get(Calendar.MINUTE)

                    val timeString = String.format("%02d:%02d", hours, minutes)

                    CLog.d("DEVTAG", "time $timeString")
                    setTextView.text = "$timeString"
                    val databaseHolder = AppDatabase.getInstance().databaseHolder
                    synchronized(databaseHolder) {
                        val readableDatabase = databaseHolder.helper.readableDatabase
                        val values = ContentValues()
                        values.put("default_time", timeString)
                        readableDatabase.update("deliv_category", values, "category_code=?", arrayOf(categoryCode))
                    }
                }
            }.show()
        }

    }

    /**
     * #. Comment : 설정 Item 의 Layout 가져오기 (헤더)
     *
     */
    fun getHeaderLayout(data: Hashtable<String, String>): LinearLayout{
        return LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The tag becomes the subject code as an Int. A missing key leaves the tag null, and a
            // non-numeric value throws NumberFormatException.
            tag = data["subject_code"]?.let {
                it.toInt()
            }
            orientation = LinearLayout.VERTICAL
            val headerTextView = TextView(requireContext()).apply {
                text = " "
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DpConverter.dpToPx(26)
                )
                gravity = Gravity.CENTER_VERTICAL
                setPadding(DpConverter.dpToPx(14),0,0,0)
            }
            addView(headerTextView)
            headerTextView.applyCurrentThemewithLanguage()
        }
    }

    /**
     * #. inflate setting item
     *
     */
    fun inflateSettingItem(table: Hashtable<String, String>, isLast: Boolean): View {
        // The row is inflated with no parent, so addView gives it the container's default layout
        // params.
        val view = layoutInflater.inflate(R.layout.item_review_setting, null)
        val image = view.findViewById<ImageView>(R.id.image_item_setting_icon)
        val title = view.findViewById<TextView>(R.id.text_item_setting_title)
        val summary = view.findViewById<TextView>(R.id.text_item_setting_summary)
        val toggle = view.findViewById<CheckBox>(R.id.check_item_setting_toggle)
        val underline = view.findViewById<View>(R.id.underline)
        val timeButton = view.findViewById<LinearLayout>(R.id.field_item_setting_summary)
        if (DeliveryDatabase.instance == null) {
            DeliveryDatabase.instance = DeliveryDatabase()
        }
        val deliveryDatabase = DeliveryDatabase.instance!!
        // Every row must have category_code; a row without it throws NullPointerException here.
        val categoryCode = table["category_code"]!!
        // Reads the icon name under the DeliveryDatabase lock, and cursor.use closes the cursor.
        // Any failure, including an empty result where getString throws, yields null and leaves
        // the icon from the layout.
        val imageName: String? = synchronized(deliveryDatabase) {
            val database = deliveryDatabase.getDatabase()
            try {
                val cursor = database.rawQuery("SELECT icon FROM deliv_category WHERE category_code=" + categoryCode,
                    null)
                cursor.use {
                    cursor.moveToFirst()
                    cursor.getString(0)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        if (imageName!=null){
            // getIdentifier returns 0 when no drawable has that trimmed name.
            val deliveryResId = resources.getIdentifier(
                imageName.trim(),
                "drawable", AppContextHolder.getAppContext().packageName
            )
            image.setImageResource(deliveryResId)
        }

        if (isLast){
            underline.visibility = View.GONE
        }

        toggle.visibility = View.VISIBLE
        toggle.isClickable = true
        // "1" means checked, and a missing key means unchecked. The state is set before the change
        // listener is attached below, so setting it does not log events or write to the database.
        toggle.isChecked = table["enable"]?.let {
            it.toInt() == 1
        }?: false

        // The switch drawable is looked up by name at run time and replaces the CheckBox's default
        // button.
        val drawableBtnSwitch = resources.getDrawable(resources.getIdentifier(
            "bg_switch_on_off", "drawable",
            AppContextHolder.getAppContext().packageName), null)
        toggle.buttonDrawable = drawableBtnSwitch

        title.text = table["category_name"]
        // The summary is only overwritten when the row has a non-blank default_time.
        table["default_time"]?.let {
            summary.text = table["default_time"]
        }

        // オンオフ切り替りのリスナ
        toggle.setOnCheckedChangeListener { _, isChecked ->
            CLog.e("Hello Check : " + isChecked)
            // Each change logs an event named after the category code and stores "1" or "0" as
            // that category's enable flag.
            if (isChecked){
                EventLogger.sendEventLog(
                    "click_delivery_checked_" + table["category_code"])
                AppDatabase.getInstance().setCategoryEnable(table["category_code"]?:"1", "1")
            } else{
                EventLogger.sendEventLog(
                    "delivery_unchecked_" + table["category_code"]
                )
                AppDatabase.getInstance().setCategoryEnable(table["category_code"]?:"1", "0")
            }
        }

        view.applyCurrentThemewithInterval(title)

        // A DefaultDeliveryType is built only when both category_code and type parse as Int.
        // Otherwise the activity starts without the KEY_FRAGMENT extra. The dialog is dismissed
        // right after startActivity.
        ViewExtensions.onThrottleClick(view) {
            val intent = Intent(context, DeliveryOthersActivity::class.java)
            val ddt = table["category_code"]?.toIntOrNull()?.let {categoryCode ->
                table["type"]?.toIntOrNull()?.let { type ->
                    DefaultDeliveryType(categoryCode, type)
                }
            }
            if (ddt != null) {
                intent.putExtra(DeliveryOthersActivity.KEY_FRAGMENT, Gson().toJson(ddt))
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context?.startActivity(intent)
            dismiss()
        }

        // Needs both category_code and default_time. It passes the current summary text when it is
        // not blank, so a time picked earlier in this dialog is reopened; otherwise it falls back
        // to the stored default.
        ViewExtensions.onThrottleClick(timeButton) {
            table["category_code"]?.let {categoryCode ->
                table["default_time"]?.let { defaultTime ->
                    showDeliveryNumberPicker(summary, categoryCode, summary.text?.toString()?.takeIf { it.isNotBlank() } ?: defaultTime)
                }
            }
        }

        // Runs once per row, so the container background is set again for each category.
        applyThemeButton(view, title, summary, toggle)
        return view
    }

    private fun applyThemeButton(view: View, title: TextView, summary: TextView, toggle: CheckBox) {
        // The color is resolved through the application context's resources, not the fragment's.
        val color = AppContextHolder.getAppContext().resources.getColor(R.color.bg_content_light)
        binding.container.setBackgroundColor(color)
        view.applyCurrentThemewithInterval(title)
    }
}
