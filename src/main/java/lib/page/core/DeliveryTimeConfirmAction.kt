/*
 * Confirms a delivery time: logs the click, builds a date from the dialog's picked hour and
 * minute, passes it to onTimeSelected, then dismisses the dialog.
 */
package lib.page.core

import android.view.View

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import lib.page.core.util.EventLogger

internal class DeliveryTimeConfirmAction(
    private val dialog: DeliveryTimeDialog,
) : (View) -> Unit {
    override fun invoke(view: View) {
        EventLogger.sendEventLog("click_delivery_time_change")
        val sdfLocal = SimpleDateFormat("yyyy-MM-dd")
        val sdfServ = SimpleDateFormat("yyyy-MM-dd HH:mm")
        var targetDate = Date()
        dialog.timePicker?.let {
            // Formats today's date and reparses it with the picked time, so 9 and 5 become 09:05
            // today; without a picker, the current moment is kept.
            targetDate = sdfServ.parse(sdfLocal.format(Date()) + " " + it.hour + ":" + it.minute)
        }
        // A time already passed today means the same time tomorrow
        if (System.currentTimeMillis() > targetDate.time) {
            val c = Calendar.getInstance()
            c.time = targetDate
            c.add(Calendar.DATE, 1)
            targetDate = c.time
        }
        dialog.onTimeSelected?.let { it(targetDate, null) }
        dialog.dismiss()
    }
}
