/*
 * Fetches the current weather for the device's location and caches a small summary in preferences.
 * requestWeatherData first checks whether a fetch is due. It stops if weather delivery is
 * disabled, if the stored delivery time has not passed, or if the cached summary's
 * next_request_time is still in the future. With neither location permission granted, the position
 * comes from the IP geolocation call; otherwise it comes from the last network location.
 * requestWeatherInfo then requests the current weather and overwrites the "SERVICE_WEATHER" JSON
 * with temperature, icon and a next_request_time one day ahead. That JSON is what gates the next
 * requestWeatherData call.
 */
package lib.page.core.weather

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

import androidx.core.content.ContextCompat

import lib.page.core.PrefsStore2
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger

import org.json.JSONObject

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 날씨 데이터를 요청하고 결과를 저장한다.
 */
class WeatherController {

    /**
     * Creating a controller triggers WeatherConnection.getConn, so the shared Retrofit instance is
     * built by the first controller if it does not exist yet.
     */
    val wService = WeatherConnection.getConn().create(WeatherConnection.OpenWeatherService::class.java)

    fun requestWeatherData(context: Context) {
        CLog.d("requestWeatherData 1111")
        if (!PrefsStore2.getBoolean(DialogWeatherSettingCore.WEATHER_DELIVERY_ENABLED,
                DialogWeatherSettingCore.WEATHER_DEFAULT_BOOLEAN)) {
            return
        }

        CLog.d("requestWeatherData 2222")

        val currentTime = System.currentTimeMillis()
        val deliveryTime = PrefsStore2.getLong(0L,
            DialogWeatherSettingCore.WEATHER_DELIVERY_ARRIVE_TIME
        )
        // Returns while the stored time is now or later; an equal value also counts as not yet
        // due.
        if (deliveryTime >= currentTime) {
            return
        }

        CLog.d("requestWeatherData 3333")

        val weatherString = PrefsStore2.getString("SERVICE_WEATHER", "")
        // Stays 0 when the cache is missing or unparsable, which makes the check below request
        // fresh data.
        var nextRequestTime = 0L

        if (!weatherString.isNullOrEmpty()) {
            try {
                val weatherRespObj = JSONObject(weatherString)
                nextRequestTime = weatherRespObj.optLong("next_request_time", 0L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Example: if the cached next_request_time is yesterday, it is below now and a fetch
        // starts.
        if (nextRequestTime < System.currentTimeMillis()) {
            CLog.d("requestWeatherData 4444")

            // Get current geo location
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                CLog.d("requestWeatherData 6666")
                // Reached only when both fine and coarse location are denied; granting either one
                // takes the last-known-location branch instead.
                wService.getGeoIp().enqueue(object : Callback<IpApiModel> {
                    // Failures are dropped and nothing is cached, so the next requestWeatherData
                    // call tries again.
                    override fun onFailure(call: Call<IpApiModel>, t: Throwable) {
                    }

                    override fun onResponse(call: Call<IpApiModel>, response: Response<IpApiModel>) {
                        // A missing body, such as from an error response, ends the flow without a
                        // weather request.
                        val body = response.body() ?: return
                        CLog.d("requestWeatherData 7777 geoip")
                        if (body.status == "success") {
                            EventLogger.sendEventLog("weather_get_geoIp_in_service")
                            requestWeatherInfo(body.lat, body.lon)
                        }
                    }
                })
            } else {
                CLog.d("requestWeatherData 55555 gps")
                val location = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                // Only the network provider is asked, even when fine location is granted. A null
                // result means no weather request is made.
                val lastLocation = location.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                if (lastLocation != null) {
                    requestWeatherInfo(lastLocation.latitude, lastLocation.longitude)
                }
            }
        }
    }

    /**
     * Can also be called directly with coordinates, which skips every check in requestWeatherData.
     */
    fun requestWeatherInfo(latitude: Double, longitude: Double) {
        CLog.d("requestWeatherData 8888")
        CLog.e("requestWeatherInfo : " + latitude + ", " + longitude)
        EventLogger.sendEventLog("weather_request_crr_info_in_service")

        // The try covers only building and enqueueing the call; the callbacks run later and are
        // outside it.
        try {
            val apiKey = PrefsStore2.getString("KEY_OPEN_WEATHER_MAP", WeatherConnection.W_API_KEY)
            val w = wService.getCurrentWeather(
                WeatherConnection.getLanguage(),
                if (apiKey.isNullOrEmpty()) WeatherConnection.W_API_KEY else apiKey,
                latitude,
                longitude,
                "metric"
            )
            w?.enqueue(object: Callback<WeatherModel> {
                override fun onFailure(call: Call<WeatherModel>, t: Throwable) {
                }

                override fun onResponse(call: Call<WeatherModel>, response: Response<WeatherModel>) {
                    CLog.d("response : " + response)

                    val body = response.body()

                    if (body != null) {
                        CLog.w("body : $body")

                        // A new object replaces the whole cached entry, so fields from the
                        // previous summary are not kept.
                        val jsonResp = JSONObject()
                        val cal = Calendar.getInstance()
                        // Adding one calendar day rolls over month ends. For example, a fetch at
                        // 09:00 on the 31st becomes due again at 09:00 on the 1st.
                        cal.add(Calendar.DAY_OF_MONTH, 1)
                        jsonResp.put("next_request_time", cal.timeInMillis)
                        jsonResp.put("temp", body.main.temp)
                        // An empty weather list gives null, and org.json's put with a null value
                        // leaves the "icon" key out.
                        jsonResp.put("icon", (body.weather.getOrNull(0))?.icon)
                        PrefsStore2.putString(
                            "SERVICE_WEATHER",
                            jsonResp.toString()
                        )
                    }
                }
            })
        } catch (e: Exception) {
        }
    }
}
