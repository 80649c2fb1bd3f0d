/*
 * Runs WeatherActivity against the local HTTP server shared with the controller tests, with both
 * the weather base URL and the IP lookup URL in PrefsStore2 pointed at it. open stores those URLs
 * before building the activity, then waits until the current-weather fragment shows a temperature
 * ending in a degree sign. The first test checks the IP location mode, the two forecast lists and
 * what happens when the location permission is refused. The second opens the settings dialog, sets
 * a delivery time through the time-picker dialog and switches the unit to Celsius. waitFor polls
 * with looper idling because replies arrive from other threads.
 */
package lib.page.core.weather

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.TimePicker
import java.util.Calendar
import lib.page.core.AppConfig
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.util.resetClickThrottle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Without a location permission the weather screen shows the weather at the place the IP
 * location service gives (the local stand-in), with its hourly and daily forecasts; asked for the permission and refused, it says why and
 * keeps the weather.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class WeatherActivityTest {
    /**
     * One server object serves every weather test class, because WeatherConnection holds on to the
     * first base URL it receives.
     */
    private val server = SharedWeatherServer.server

    @After fun clearClickThrottle() = resetClickThrottle()

    /**
     * Polls up to 500 times, 10 ms apart, idling the main looper before each check so that
     * callbacks posted from network threads run. That gives roughly five seconds before it fails
     * with an AssertionError.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
        throw AssertionError("screen never reached the expected state")
    }

    private fun open(): WeatherActivity {
        // Set before the activity is built, so the screen's first requests go to the local server.
        PrefsStore2.putString("WEATHER_BASE_URL", server.baseUrl)
        PrefsStore2.putString("IP_API_URL", server.baseUrl + "json")
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(WeatherActivity::class.java, Intent(app, WeatherActivity::class.java)).setup().get()
        // A temperature ending in ° shows that the weather reply has reached the screen.
        waitFor { current(activity)?.binding?.tempField?.text?.endsWith("°") == true }
        return activity
    }

    /**
     * Looks the fragment up by the activity's WEATHER_TAG; the nullable cast yields null until the
     * fragment has been added.
     */
    private fun current(activity: WeatherActivity) =
        activity.supportFragmentManager.findFragmentByTag(activity.WEATHER_TAG) as CurrentWeatherFragment?

    @Test
    fun showsTheWeatherAtTheIpLocationAndSurvivesARefusedPermission() {
        val activity = open()
        // No location permission is granted in this test, so the activity uses its IP-based
        // location type.
        assertEquals(activity.TYPE_GEO_IP, activity.locationType)
        assertEquals(View.VISIBLE, activity.binding.btnPrayCheck.visibility)
        assertEquals(View.GONE, activity.binding.btnPraySkip.visibility)
        // Below it the forecasts of the same place: 24 hours, and 7 days from today.
        val forecast = current(activity)!!.childFragmentManager.findFragmentById(R.id.container_forecast) as ForecastWeatherFragment
        // The forecast lists fill asynchronously, so the test waits for laid-out children before
        // reading the adapters and view holders.
        waitFor { forecast.binding.dailyForecastList.childCount > 0 && forecast.binding.hourlyForecastList.childCount > 0 }
        assertEquals(24, forecast.binding.hourlyForecastList.adapter!!.itemCount)
        assertEquals(7, forecast.binding.dailyForecastList.adapter!!.itemCount)
        // Position 0 of the daily list is today, labelled with the w_today string rather than a
        // weekday name.
        val today = forecast.binding.dailyForecastList.findViewHolderForAdapterPosition(0) as ForecastWeatherFragment.DailyAdapter.ViewHolder
        assertEquals(activity.getString(R.string.w_today), today.binding.dayField.text.toString())

        // Refresh asks for the location permission; the test answers the recorded request with a
        // denial.
        activity.binding.btnWeatherRefresh.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.new_weather_permision), ShadowToast.getTextOfLatestToast())
        // The refusal is recorded in PrefsStore2 under DENIED_LOCATION_PERMISSION, which reads 1
        // after this single refusal.
        assertEquals(1, PrefsStore2.getInt(0, "DENIED_LOCATION_PERMISSION"))
        assertFalse(activity.isFinishing)
        // The temperature shown before the refusal stays on screen.
        assertEquals(true, current(activity)?.binding?.tempField?.text?.endsWith("°"))
    }

    /** The weather settings: the delivery time reads back; °C re-shows the temperature (a US locale starts in °F). */
    @Test
    fun settingsSwitchTheTemperatureToCelsius() {
        val activity = open()
        val temp = current(activity)!!.binding.tempField
        // Kept as text so it can be converted and compared after the unit switch.
        val fahrenheit = temp.text.toString()
        activity.binding.btnWeatherDelivery.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as DialogWeatherSettingCore
        // 09:00 is the delivery time the dialog shows before one has been set.
        assertEquals("09:00 >", dialog.findViewById<TextView>(R.id.text_time_permission).text.toString())
        // A picked time stays the delivery time when notifications are turned off and on again.
        dialog.findViewById<View>(R.id.layout_time_mother).performClick()
        val picker = ShadowDialog.getLatestDialog() as DialogTimeWeather
        // Sets the picker to 7:30 before confirming with its OK button.
        picker.findViewById<TimePicker>(R.id.time_picker).apply { hour = 7; minute = 30 }
        picker.findViewById<View>(R.id.btn_pray_ok).performClick()
        val check = dialog.findViewById<CheckBox>(R.id.check_permission)
        // Two clicks turn notifications off and then on again.
        repeat(2) { check.performClick() }
        // The arrival time is stored as epoch milliseconds in PrefsStore2; Calendar reads hour and
        // minute back in the default time zone.
        val arrival = Calendar.getInstance().apply { timeInMillis = PrefsStore2.getLong(0L, DialogWeatherSettingCore.WEATHER_DELIVERY_ARRIVE_TIME) }
        assertEquals(listOf(7, 30), listOf(arrival.get(Calendar.HOUR_OF_DAY), arrival.get(Calendar.MINUTE)))

        dialog.findViewById<TextView>(R.id.text_c).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The unit choice is stored as an int; -1 is the default here, so a missing key fails the
        // assertion.
        assertEquals(LocationUtils.TEMP_CELSIUS, PrefsStore2.getInt(-1, "WEATHER_USER_SETTING_IS_CELSIUS"))
        // The screen rounds the exact reading, so °C lies within a degree of the shown °F converted.
        val celsius = (fahrenheit.removeSuffix("°").toInt() - 32) / 1.8
        assertEquals(celsius, temp.text.toString().removeSuffix("°").toDouble(), 1.0)
    }
}
