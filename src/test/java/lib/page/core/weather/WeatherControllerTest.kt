/*
 * Calls WeatherController.requestWeatherData directly and checks what it caches in PrefsStore2
 * under SERVICE_WEATHER. Before each test, the weather and IP lookup URLs point at the shared
 * local server and weather delivery is switched on. cachedWeather polls that preference for up to
 * five seconds and parses it as JSON once it is non-empty. The tests cover the IP path without a
 * permission, the last known network location with fine location granted, and the two cases where
 * no request is made: delivery off, or a cached entry whose next_request_time still lies ahead.
 */
package lib.page.core.weather

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import lib.page.core.AppConfig
import lib.page.core.PrefsStore2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The weather refresh: with weather delivery on, the controller finds the place (the IP location
 * service without a location permission, the last known location with it), asks for the weather there
 * and keeps its temperature and icon until the next day. Both services are the local stand-in.
 */
/** One stand-in for the weather tests: WeatherConnection keeps the first base URL it is given. */
internal object SharedWeatherServer {
    /**
     * Created once per test process; every weather test class reads this same instance, so all of
     * them use one base URL.
     */
    val server = WeatherStandInServer()
}

@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class WeatherControllerTest {
    private val server = SharedWeatherServer.server

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test, so each one starts with the URLs set and delivery enabled; the third
     * test turns delivery off itself.
     */
    @Before
    fun pointAtTheStandIn() {
        PrefsStore2.putString("WEATHER_BASE_URL", server.baseUrl)
        PrefsStore2.putString("IP_API_URL", server.baseUrl + "json")
        PrefsStore2.putBoolean(DialogWeatherSettingCore.WEATHER_DELIVERY_ENABLED, true)
    }

    private fun cachedWeather(): JSONObject? {
        val deadline = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // An empty string counts as nothing cached yet; the first non-empty value is parsed
            // and returned.
            PrefsStore2.getString("SERVICE_WEATHER", "")?.takeIf { it.isNotEmpty() }?.let { return JSONObject(it) }
            Thread.sleep(20)
        }
        return null
    }

    @Test
    fun withoutPermissionThePlaceComesFromTheIpService() {
        WeatherController().requestWeatherData(app)
        val weather = cachedWeather()!!
        assertTrue(weather.has("temp"))
        assertTrue(weather.getString("icon").isNotEmpty())
        // next_request_time must lie in the future, and the third test relies on such an entry
        // making a later call skip the request.
        assertTrue(weather.getLong("next_request_time") > System.currentTimeMillis())
    }

    @Test
    fun withPermissionThePlaceIsTheLastKnownLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Robolectric's LocationManager shadow returns this fix as the network provider's last
        // known location, which the controller is expected to use once fine location is granted.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 64.1; longitude = -21.9 })
        WeatherController().requestWeatherData(app)
        assertTrue(cachedWeather()!!.has("temp"))
    }

    @Test
    fun nothingIsAskedWhileDeliveryIsOffOrTheCacheIsFresh() {
        PrefsStore2.putBoolean(DialogWeatherSettingCore.WEATHER_DELIVERY_ENABLED, false)
        WeatherController().requestWeatherData(app)
        // Waits 300 ms and then idles the looper, giving any request that did start time to write
        // the cache before the check.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", PrefsStore2.getString("SERVICE_WEATHER", ""))
        PrefsStore2.putBoolean(DialogWeatherSettingCore.WEATHER_DELIVERY_ENABLED, true)
        // A cache entry valid for another minute; the controller is expected to treat it as fresh
        // and leave it untouched, so the stored string is compared exactly.
        val fresh = JSONObject().put("next_request_time", System.currentTimeMillis() + 60_000).toString()
        PrefsStore2.putString("SERVICE_WEATHER", fresh)
        WeatherController().requestWeatherData(app)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(fresh, PrefsStore2.getString("SERVICE_WEATHER", ""))
    }
}
