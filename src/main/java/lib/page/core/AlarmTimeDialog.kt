/*
 * Dialog that edits an alarm-off time range as two "HH:MM" fields and an on/off checkbox, kept in
 * AlarmOffSettings. onCreate must run first to bind the views that onAttachedToWindow then wires
 * up: it applies the app locale, attaches the two text watchers, restores the stored range and
 * checkbox, and sets the theme colors. The watchers insert the colon after two hour digits and put
 * back the previous text when an hour or minute is out of range. Once one field is complete, they
 * rewrite the other so the range lasts more than zero and at most sixty minutes. The OK button
 * runs confirm, which saves, tells the listener and closes.
 */
package lib.page.core

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import lib.page.core.util.BaseCoreDialog
import net.melsara.R
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AlarmTimeDialog(context : Context) : BaseCoreDialog(context) {
    private lateinit var layoutTitle: LinearLayout
    private lateinit var underline: View
    private lateinit var editStartTime: EditText
    private lateinit var editEndTime: EditText
    private lateinit var checkAlarm: CheckBox
    private lateinit var buttonOk: Button


    /**
     * Told after a range is saved, just before the dialog closes.
     */
    var listener: OnIntervalChangeListener? = null

    /**
     * Text of each field just before the current edit, taken in beforeTextChanged; it is compared
     * with the new length to tell typing from deletion, and written back to reject an entry.
     */
    private var startTimeText = ""
    private var endTimeText = ""

    private val startTimeWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            startTimeText = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Only growth is checked, and only at lengths 2 and 5; deletions and lengths 1, 3 and
            // 4 pass untouched. The setText calls below re-enter this watcher, but the colon write
            // lands on length 3 and a revert is never longer than the old text, so neither loops.
            when{
                // 문자가 지워졌다면
                s.length <= startTimeText.length -> {}

                // 두 글자가 입력되었다면
                s.length == 2 -> {
                    // A typed colon is dropped and a zero put in front, so "9:" becomes "09" and
                    // then "09:".
                    val time = normalizeTime(s.toString())
                    if (isValidHour(time)){
                        editStartTime.setText("$time:")
                    } else{
                        editStartTime.setText(startTimeText)
                    }
                }

                // 시작시간 완성
                s.length == 5  -> {
                    val time = s.toString()

                    // 시작시간이 정상적으로 입력된 경우
                    if (isValidHour(time) && isValidMinute(time) && s.contains(":")) {
                        // When the range is incomplete or too long, the end becomes start plus one
                        // hour. For example, "23:30" gives hour 24, which wraps to "0", is padded
                        // to "00" and yields an end of "00:30". A valid end is written back
                        // unchanged.
                        editEndTime.setText(
                            if (isDurationInvalid()) {
                                var text = editStartTime.text.toString().substring(0,2)
                                text = "${text.toInt() + 1}".let {
                                    if (it.toInt() == 24) "0" else it
                                }
                                text = if (text.length == 1) "0$text" else text

                                StringBuffer().append(text)
                                    .append(editStartTime.text.toString().substring(2,5))
                                    .toString()
                            } else {
                                editEndTime.text.toString()
                            }
                        )

                        // 그 외의 모든 경우
                    } else {
                        editStartTime.setText(startTimeText)
                    }
                }
            }

            // Keeps the caret at the end after any programmatic setText, so typing goes on after
            // the inserted colon or the restored text.
            editStartTime.setSelection(editStartTime.text.length)
        }
    }
    private val endTimeWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            endTimeText = s.toString()
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            when{
                // 문자가 지워졌다면
                s.length <= endTimeText.length -> {}

                // 두 글자가 입력되었다면
                s.length == 2 -> {
                    val text = normalizeTime(s.toString())
                    if (isValidHour(text)){
                        editEndTime.setText("$text:")
                        editEndTime.setSelection("$text:".length)
                    } else{
                        editEndTime.setText(endTimeText)
                    }
                }

                // 종료시간 완성
                s.length == 5 -> {
                    val time = s.toString()

                    if (isValidHour(time) && isValidMinute(time) && s.contains(":")){
                        // Mirrors the start case: a completed end keeps a valid start, or else
                        // sets the start one hour earlier. For example, "00:15" gives hour -1,
                        // which wraps to "23", so the start becomes "23:15".
                        editStartTime.setText(
                            if (!isDurationInvalid()) {
                                editStartTime.text.toString()
                            } else {
                                var text =  editEndTime.text.toString().substring(0,2)
                                text = "${text.toInt() - 1}".let {
                                    if (it.toInt() == -1) "23" else it
                                }
                                text = if (text.length == 1) "0$text" else text

                                StringBuffer().append(text)
                                    .append(editEndTime.text.toString().substring(2,5))
                                    .toString()
                            }
                        )

                    } else {
                        editEndTime.setText(endTimeText)
                    }
                }
            }

            editEndTime.setSelection(editEndTime.text.length)
        }
    }

    /** The times can be edited only while the switch is on. */
    private fun setTimesEnabled(isChecked: Boolean) {
        editStartTime.isEnabled = isChecked
        editEndTime.isEnabled = isChecked
    }

    /**
     * Switched on, only a complete range of at most an hour is kept; otherwise the dialog stays
     * open. Switched off, the stored range stays. Then the listener is told and the dialog closes.
     */
    private fun confirm() {
        val isValid = hasFullTimes() && !isDurationInvalid()
        if (checkAlarm.isChecked && !isValid) return
        val range = if (isValid) "${editStartTime.text}~${editEndTime.text}" else AlarmOffSettings.timeRangeText()
        AlarmOffSettings.saveAlarmOff(range, checkAlarm.isChecked)
        listener?.onIntervalChanged()
        dismiss()
    }

    /**
     * Both fields hold five characters, the full "HH:MM" length; their content is not checked
     * here.
     */
    private fun hasFullTimes(): Boolean {
        return editStartTime.text.toString().length == 5 && editEndTime.text.toString().length == 5
    }

    /**
     * True unless both fields are complete and the end comes more than zero and at most sixty
     * minutes after the start. An incomplete field counts as time 0, which puts the difference far
     * outside that window. Example: for "00:30" to "01:00" the start moves to the next day, giving
     * minus 23.5 hours; adding 24 hours gives 30 minutes, which is valid.
     */
    private fun isDurationInvalid() : Boolean{
        val startTime = editStartTime.text.toString()
        val endTime = editEndTime.text.toString()

        val startTimeLong = if (startTime.length == 5) startTime.toDate().time else 0L
        val endTimeLong = if (endTime.length == 5) endTime.toDate().time else 0L

        val durationMin = 1000 * 60L
        val durationMax = 60 * durationMin

        var duration = endTimeLong - startTimeLong
        // A time in hour 0 is placed on the next day, so a complete range that comes out negative
        // is taken one day later.
        if (duration < 0L && startTime.length == 5 && endTime.length == 5) duration += 24 * durationMax

        return duration <= 0L || duration > durationMax
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            // Sets the configured locale on the resources and as the JVM default; a failure is
            // only printed and the dialog carries on.
            context.resources.apply {
                val c = Configuration()
                c.locale = ConfigHolder.mConstants.locale
                Locale.setDefault(c.locale)
                this.updateConfiguration(c,this.displayMetrics)
            }
        } catch (e: Exception){
            e.printStackTrace()
        }

        // The watchers and the checkbox listener are attached before the stored values are
        // written, so restoring runs through them. With the end still empty, writing the start
        // sets the end to start plus one hour before the stored end replaces it. The checkbox
        // listener fires only if the restored state differs from the current one.
        editStartTime.addTextChangedListener(startTimeWatcher)
        editEndTime.addTextChangedListener(endTimeWatcher)
        checkAlarm.setOnCheckedChangeListener { _, isChecked -> setTimesEnabled(isChecked) }
        // 표시 시간
        run {
            val strAlarm = AlarmOffSettings.timeRangeText()

            // Expects the stored text as "HH:MM~HH:MM", the form confirm saves: characters 0–4 are
            // the start and 6–10 the end.
            val startTime = strAlarm.substring(0, 5)
            val endTime = strAlarm.substring(6, 11)
            editStartTime.setText(startTime)
            editEndTime.setText(endTime)

            // 알람 설정
            checkAlarm.isChecked = AlarmOffSettings.alarmEnabled
        }

        buttonOk.setOnClickListener { confirm() }

        // 색 설정
        run {
            checkAlarm.setButtonDrawable(context!!.getDrawable( R.drawable.checkbox_setting_theme1))
            layoutTitle.setBackgroundColor(context!!.getColor( lib.page.core.R.color.theme1_appbar))
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds the views held by the lateinit fields; onAttachedToWindow and the watchers read
        // them, so this must run first.
        setContentView(R.layout.dialog_setting_off_for_alarms)
        run {
            val bg = findViewById<LinearLayout>(R.id.bg)
            layoutTitle = findViewById(R.id.layout_title)
            val textTitle = findViewById<TextView>(R.id.text_title)
            underline = findViewById(R.id.underline)
            val textTime = findViewById<TextView>(R.id.text_time)
            editStartTime = findViewById(R.id.edit_start_time)
            editEndTime = findViewById(R.id.edit_end_time)
            checkAlarm = findViewById(R.id.check_alarm)
            buttonOk = findViewById(R.id.button_ok)
        }
    }

    interface OnIntervalChangeListener {
        fun onIntervalChanged()
    }

    companion object {
        /**
         * Turns a two-character entry with a colon, such as "9:", into "09"; text without a colon
         * is returned as is.
         */
        private fun normalizeTime(time: String) : String{

            return  if (time.contains(":")){
                "0${time.replace(":","")}"
            } else {
                time
            }
        }

        /**
         * Accepts text of length 2 or 5 whose first two characters parse as an hour from 0 to 23;
         * anything else gives false.
         */
        private fun isValidHour(time: String) : Boolean {
            if (time.length == 2 || time.length == 5){
                val hour = time.substring(0,2)
                var success = true
                try {
                    val hourInt = hour.toInt()
                } catch (e: NumberFormatException){
                    success = false
                }

                if (success){
                    val hourInt = hour.toInt()
                    return hourInt < 24 && hourInt >= 0
                }
            }
            return false
        }

        /**
         * Accepts only five-character text whose characters at positions 3 and 4 parse as a minute
         * from 0 to 59.
         */
        private fun isValidMinute(time: String) : Boolean {
            if (time.length == 5){
                val hour = time.substring(3,5)
                var success = true
                try {
                    val hourInt = hour.toInt()
                } catch (e:NumberFormatException){
                    success = false
                }

                if (success){
                    val hourInt = hour.toInt()
                    return hourInt <= 59 && hourInt >= 0
                }
            }

            return false
        }

        /**
         * Expects "HH:MM" and gives a Date for today at that hour and minute, with seconds and
         * milliseconds cleared, so two such Dates differ by whole minutes.
         */
        private fun String.toDate() : Date {
            val targetTime: Int = this.substring(0, 2).toInt()
            val targetMinute: Int = this.substring(3, 5).toInt()
            val isTomorrow = targetTime == 0
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = targetTime
            calendar[Calendar.MINUTE] = targetMinute
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0

            // 0시는 다음날로 설정
            if (isTomorrow) {
                calendar.add(Calendar.DATE, 1)
            }

            return calendar.time
        }

        const val INITIAL_VALUE = 0

    }
}
