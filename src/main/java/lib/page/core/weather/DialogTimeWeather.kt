/*
 * Shows a 24-hour time picker preset to the given hour and minute and, when its button is pressed,
 * closes and hands the picked hour and minute to onTimeChanged; a themeColor of -1 leaves the
 * button's background untouched.
 */
package lib.page.core.weather

import android.content.Context
import android.os.Bundle
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatButton
import lib.page.core.BaseDialog
import lib.page.core.R
import lib.page.core.util.CLog
import lib.page.core.util.ViewExtensions

class DialogTimeWeather(context: Context, var hour: Int, var minute: Int, val themeColor: Int) :
    BaseDialog(context) {
    /**
     * Receives the picked hour (0–23) and minute; when it is null the pick is discarded.
     */
    var onTimeChanged: ((Int, Int) -> Unit)? = null

    private lateinit var button: AppCompatButton

    private lateinit var timepicker: TimePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_weather_time)

        button = findViewById(R.id.btn_pray_ok)
        // -1 means no theme colour, so the layout's own button background stays.
        if (themeColor != -1) {
            button.setBackgroundColor(themeColor)
        }
        timepicker = findViewById(R.id.time_picker)
        // 24-hour mode keeps the hour in 0–23, the same range the caller's "HH:mm" strings use.
        timepicker.setIs24HourView(true)
        timepicker.setHour(hour)
        timepicker.setMinute(minute)
        setBtnListener()

    }

    /**
     * Needs onCreate to have bound button and timepicker first, since both are lateinit.
     */
    fun setBtnListener() {
        with(ViewExtensions) {
            button.onThrottleClick {
                // The picker values are still read after dismiss, so the callback gets what was on
                // screen.
                dismiss()
                CLog.d("JDOE", "timepicker.hour ${timepicker.hour} timepicker.minute ${timepicker.minute} ")
                onTimeChanged?.invoke(timepicker.hour, timepicker.minute)
            }
        }
    }
}
