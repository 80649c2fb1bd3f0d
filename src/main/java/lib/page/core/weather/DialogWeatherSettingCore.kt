/*
 * Settings dialog for the weather notice: an on/off checkbox, a delivery time and a
 * Celsius/Fahrenheit toggle, all kept in PrefsStore2. initSetting runs from onCreate and wires
 * every view, so the theme colour and checkbox drawable must be set before the dialog is shown.
 * Turning the notice on or picking a new time turns an "HH:mm" value into the next future epoch
 * time and stores it under WEATHER_DELIVERY_ARRIVE_TIME. Picking a time opens DialogTimeWeather
 * and also reports the new "HH:mm" through onTimeChangedToWeather.
 */
package lib.page.core.weather

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import lib.page.core.BaseDialog
import lib.page.core.EventBus
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.util.CLog
import lib.page.core.util.Utils

class DialogWeatherSettingCore(context: Context) : BaseDialog(context) {

    var button_done: Button? = null
    var layout_title: LinearLayout? = null
    var layout_time_mother: LinearLayout? = null
    var layout_setting: LinearLayout? = null
    var text_time_permission: TextView? = null
    lateinit var text_c: TextView
    lateinit var text_f: TextView
    var check_permission: CheckBox? = null
    var mContext: Context = context
    /**
     * -1 means no theme colour; title, toggles and the child picker then keep their layout
     * colours.
     */
    var mThemeColor = -1
    /**
     * Gets the new time as zero-padded "HH:mm", for example "07:05".
     */
    var onTimeChangedToWeather: ((String) -> Unit)? = null


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_weather_setting_core)
        button_done = findViewById<View>(R.id.button_done) as Button
        layout_title = findViewById(R.id.layout_title)
        layout_time_mother = findViewById<View>(R.id.layout_time_mother) as LinearLayout
        layout_setting = findViewById<View>(R.id.layout_setting) as LinearLayout
        text_time_permission = findViewById(R.id.text_time_permission)
        text_c = findViewById<TextView>(R.id.text_c)
        text_f = findViewById<TextView>(R.id.text_f)
        check_permission = findViewById(R.id.check_permission)
        initSetting()
    }

    /**
     * -1 means keep the layout's checkbox drawable; onCreate reads this, so set it before show().
     */
    var mCheckBoxRes = -1

    fun setCheckboxRes(res: Int) {
        mCheckBoxRes = res
    }

    fun setThemeColor(color: Int) {
        mThemeColor = color
    }

    @SuppressLint("SetTextI18n")
    fun initSetting() {
        val dateForm: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val dateForm2: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val dateFormat: DateFormat = SimpleDateFormat("HH:mm", Locale.US)
        // Fallback "HH:mm" used to build today's default delivery time.
        val defaultTime = PrefsStore2.getString(
            "DEFAULT_WEATHER_TIME",
            "09:00"
        )

        val dateTimeStr: String = dateForm2.format(Date())
        // Today's date plus the default time, in epoch milliseconds, passed with the arrive-time
        // key to PrefsStore2.getLong.
        var time: Long =
            dateForm.parse("$dateTimeStr $defaultTime").time
        time =
            PrefsStore2.getLong(
                time,
                WEATHER_DELIVERY_ARRIVE_TIME
            )
        var isWeatherNoti =
            PrefsStore2.getBoolean(
                WEATHER_DELIVERY_ENABLED,
                WEATHER_DEFAULT_BOOLEAN
            )
        check_permission?.isChecked = isWeatherNoti

        check_permission
            ?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                PrefsStore2.putBoolean(
                    WEATHER_DELIVERY_ENABLED,
                    isChecked
                )
                // Turning off only stores the flag; the arrive time stays as it was.
                if (isChecked) {
                    // Prefers the user's chosen time and falls back to the default time.
                    val defaultTime = PrefsStore2.getString(
                        WEATHER_DELIVERY_INTERVAL_TIME,
                        PrefsStore2.getString("DEFAULT_WEATHER_TIME", "09:00")
                    )
                    val dateTimeStr: String = dateForm2.format(Date())
                    var time: Long =
                        dateForm.parse("$dateTimeStr $defaultTime").time
                    // Rolls a time already passed today to tomorrow, for example at 10:30 a 09:00
                    // pick is stored as 09:00 the next day.
                    if (time < System.currentTimeMillis()) {
                        time += 24 * 60 * 60 * 1000
                    }
                    PrefsStore2.putLong(
                        WEATHER_DELIVERY_ARRIVE_TIME,
                        time
                    )
                    PrefsStore2.putBoolean(
                        "USER_DELIVERY_ON",
                        true
                    )
                }
            })

        if (mCheckBoxRes != -1) {
            check_permission?.setButtonDrawable(mCheckBoxRes)
        }

        button_done?.setOnClickListener {
            dismiss()
        }

        val date = Date()

        date.time = time

        val hourAndMinute: String = dateFormat.format(date)
        text_time_permission?.text = hourAndMinute + " >"

        // The hour and minute are taken back out of the formatted "HH:mm" string to seed the
        // picker.
        var hourU = hourAndMinute.split(':')[0].toInt()

        var minU = hourAndMinute.split(':')[1].toInt()


        layout_time_mother?.setOnClickListener {
            val dialogTimeWeather = DialogTimeWeather(mContext, hourU, minU, mThemeColor)
            // Writes back into hourU and minU, so reopening the picker starts at the last pick.
            dialogTimeWeather.onTimeChanged = { hh, mm ->

                text_time_permission?.text = "${parseIntToHH(hh)}:${parseIntToHH(mm)} >"
                hourU = hh
                minU = mm
                val dateTimeStr: String = dateForm2.format(Date())
                var time: Long =
                    dateForm.parse("$dateTimeStr ${parseIntToHH(hh)}:${parseIntToHH(mm)}").time
                PrefsStore2.putString(
                    WEATHER_DELIVERY_INTERVAL_TIME,
                    parseIntToHH(hh) + ":" + parseIntToHH(mm)
                )
                if (time < System.currentTimeMillis()) {
                    time += 24 * 60 * 60 * 1000
                }
                PrefsStore2.putLong(
                    WEATHER_DELIVERY_ARRIVE_TIME,
                    time
                )
                onTimeChangedToWeather?.invoke("${parseIntToHH(hh)}:${parseIntToHH(mm)}")
            }
            dialogTimeWeather.show()
        }


        initToggleCelsius()

        if (mThemeColor != -1) {
            layout_title?.setBackgroundColor(mThemeColor)
        }
    }

    fun initToggleCelsius() {
        // -1 means the unit was never saved, so it is filled in from LocationUtils.getTempType().
        if (PrefsStore2.getInt(-1,
                "WEATHER_USER_SETTING_IS_CELSIUS"
            ) == -1
        ) {
            PrefsStore2.putInt(
                "WEATHER_USER_SETTING_IS_CELSIUS",
                LocationUtils.getTempType()
            )
        }

        // 0 selects Celsius and any other value selects Fahrenheit, matching the 0 and 1 the two
        // clicks store.
        if (PrefsStore2.getInt(
                0,
                WEATHER_USER_SETTING_IS_CELSIUS
            ) == 0
        ) {
            toggleOn(text_c)
            toggleOff(text_f)
        } else {
            toggleOn(text_f)
            toggleOff(text_c)
        }

        text_c.setOnClickListener {
            PrefsStore2.putInt(
                WEATHER_USER_SETTING_IS_CELSIUS,
                0
            )
            toggleOn(text_c)
            toggleOff(text_f)
            // Each unit click posts a TempTypeChangeEvent, even when the unit did not change.
            EventBus.getDefault().post(TempTypeChangeEvent())
        }
        text_f.setOnClickListener {
            PrefsStore2.putInt(
                WEATHER_USER_SETTING_IS_CELSIUS,
                1
            )
            toggleOn(text_f)
            toggleOff(text_c)
            EventBus.getDefault().post(TempTypeChangeEvent())
        }
    }


    /**
     * Pads a single digit with a leading zero, for example 7 becomes "07" and 12 stays "12"; a
     * null argument throws at the !! check.
     */
    fun parseIntToHH(time: Int?): String {
        val text = time.toString()
        return if (time!! < 10) {
            "0$time"
        } else {
            text
        }
    }

    /**
     * Marks a unit as selected with the toggle drawable, tinted with the theme colour when one is
     * set, and white text.
     */
    fun toggleOn(txt: TextView) {
        val drawable = txt.resources.getDrawable(R.drawable.bg_weather_toggle_select)
        if (drawable is ShapeDrawable) {
            if (mThemeColor != -1) {
                CLog.e("" + mThemeColor)
                drawable.paint.color = mThemeColor
            }
        } else if (drawable is GradientDrawable) {
            if (mThemeColor != -1) {
                drawable.setColor(mThemeColor)
            }
        }
        txt.background = drawable
        txt.setTextColor(Color.WHITE)
        var dimens = Utils.getPixel(txt.context, 15f)
        var topDimens = Utils.getPixel(txt.context, 1.5f)
        var factor_dp = Utils.getPixel(txt.context, 14f)
        // The selected side gets 14 for its right padding versus 8 in toggleOff, both through
        // Utils.getPixel.
        txt.setPadding(dimens, topDimens, factor_dp, Utils.getPixel(txt.context, 1.5f))
    }

    fun toggleOff(txt: TextView) {
        // Resource 0 removes the background entirely.
        txt.setBackgroundResource(0)
        txt.setTextColor(Color.parseColor("#9b9b9b"))
        var dimens = Utils.getPixel(txt.context, 15f)
        var topDimens = Utils.getPixel(txt.context, 1.5f)
        var factor_dp = Utils.getPixel(txt.context, 8f)
        txt.setPadding(dimens, topDimens, factor_dp, Utils.getPixel(txt.context, 1.5f))
    }


    companion object {
        /**
         * Delivery starts out off until the checkbox is ticked.
         */
        val WEATHER_DEFAULT_BOOLEAN = false
        val WEATHER_DELIVERY_ENABLED = "WEATHER_DELIVERY_ENABLED"
        val WEATHER_DELIVERY_ARRIVE_TIME = "WEATHER_DELIVERY_ARRIVE_TIME"
        val WEATHER_DELIVERY_INTERVAL_TIME = "WEATHER_DELIVERY_INTERVAL_TIME"
        val WEATHER_USER_SETTING_IS_CELSIUS = "WEATHER_USER_SETTING_IS_CELSIUS"
    }
}
