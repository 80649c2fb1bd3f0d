/*
 * Builds a dialog holding a 24-hour time picker above an OK button, with the picker set to the
 * time in dateString. onCreate creates the picker, stores it in timePicker, and gives the OK
 * button a DeliveryTimeConfirmAction that holds this dialog.
 */
package lib.page.core

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TimePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Picks a delivery time. It opens on the time of dateString ("yyyy-MM-dd HH:mm"); OK hands the
 * next such time to onTimeSelected (DeliveryTimeConfirmAction).
 */
class DeliveryTimeDialog(context: Context, private val dateString: String) : Dialog(context) {
    var onTimeSelected: ((Date, Date?) -> Unit)? = null
    var timePicker: TimePicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val picker = TimePicker(context).apply { setIs24HourView(true) }
        try {
            val start = Calendar.getInstance()
            // The pattern is parsed in the default locale; a string ending in 07:30 gives hour 7
            // and minute 30.
            start.time = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString)!!
            // HOUR_OF_DAY runs from 0 to 23, which matches the 24-hour view.
            picker.hour = start.get(Calendar.HOUR_OF_DAY)
            picker.minute = start.get(Calendar.MINUTE)
        } catch (e: Exception) {
            // If dateString does not parse, the picker keeps showing the current time.
            e.printStackTrace()
        }
        // The picker is stored before the OK button exists, so a click always finds it.
        timePicker = picker
        val ok = Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener(DeliveryTimeConfirmAction(this@DeliveryTimeDialog))
        }
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(picker)
            addView(ok)
        })
    }
}
