/*
 * Holds the Retrofit setup, the HTTP endpoints and the resource and language helpers used for
 * weather data. OpenWeatherService declares current weather, daily and hourly forecast, air
 * pollution and IP geolocation calls. Its methods are turned into implementations by the single
 * Retrofit instance that getConn builds on first use. That instance uses a lenient Gson converter
 * and delivers callbacks through the app context's main executor. The companion helpers look up
 * string, raw and drawable resources by name, and map the device language to the API's lang
 * parameter.
 */
package lib.page.core.weather

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import androidx.core.content.ContextCompat

import java.util.Locale

import lib.page.core.AppContextHolder
import lib.page.core.PrefsStore2

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

class WeatherConnection {

    /**
     * Each method only builds a Call; nothing goes over the network until the caller enqueues or
     * executes it.
     */
    interface OpenWeatherService {


        /**
         * The relative path is appended to the base URL, so with the default base this requests
         * .../data/2.5/weather.
         */
        @GET("weather")
        fun getCurrentWeather(
            @Query("lang") lang: String,
            @Query("appid") appid: String,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("units") unit: String
        ): Call<WeatherModel>

        @GET("forecast/daily")
        fun getForecastDaily(
            @Query("lang") lang: String,
            @Query("appid") appid: String,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("units") unit: String
        ): Call<DailyForecastModel>

        /**
         * cnt limits how many hourly entries the response holds.
         */
        @GET("forecast/hourly")
        fun getForecastHourly(
            @Query("lang") lang: String,
            @Query("appid") appid: String,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double,
            @Query("units") unit: String,
            @Query("cnt") cnt: Int
        ): Call<HourlyForecastModel>

        /**
         * Unlike the other weather calls, this takes no lang or units parameter.
         */
        @GET("air_pollution")
        fun getCurrentAir(
            @Query("appid") appid: String,
            @Query("lat") lat: Double,
            @Query("lon") lon: Double
        ): Call<AirModel>

        @GET
        fun getGeoIp(
            @Url url: String = PrefsStore2.getString("IP_API_URL", null) ?: "https://pro.ip-api.com/json",
            @Query("key") key: String = IP_API_KEY
        ): Call<IpApiModel>


    }

    companion object {
        const val W_API_KEY = "YOUR_OPENWEATHERMAP_API_KEY"
        const val IP_API_KEY = "YOUR_IP_API_KEY"

        /**
         * Built once, on the first getConn call, and then kept for the life of the process. A
         * later change to WEATHER_BASE_URL therefore has no effect on it.
         */
        private var instance: Retrofit? = null
        /**
         * Retrofit requires a base URL ending in '/', which lets relative paths like
         * "forecast/daily" resolve beneath it.
         */
        private const val BASE_WEATHER_URL = "https://pro.openweathermap.org/data/2.5/"

        @JvmStatic
        fun getConn(): Retrofit {
            if (instance == null) {
                val httpClient = OkHttpClient.Builder()

                instance = Retrofit.Builder()
                    .baseUrl(PrefsStore2.getString("WEATHER_BASE_URL", null) ?: BASE_WEATHER_URL)
                    .client(httpClient.build())
                    // Callbacks run on the main thread, as Retrofit does on a device, also on a plain JVM (the host here).
                    .callbackExecutor(ContextCompat.getMainExecutor(AppContextHolder.getAppContext()))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build()
            }

            return instance!!
        }

        /**
         * Lenient parsing lets Gson accept JSON that strict mode would reject. The property is set
         * during companion initialization, before getConn can run.
         */
        private val gson: Gson = GsonBuilder()
            .setLenient()
            .create()

        /**
         * getIdentifier returns 0 for an unknown name, and getString(0) then throws
         * Resources.NotFoundException.
         */
        fun getStringResourceByName(aString: String): String {
            val context = AppContextHolder.getAppContext()
            val packageName = context.packageName
            val resId = context.resources.getIdentifier(aString, "string", packageName)

            return context.getString(resId)
        }

        /**
         * Returns 0 when no raw resource matches. For example, "10n" becomes "10d", while "01n"
         * stays unchanged. Note that replace changes every 'n' in the string, not just the last
         * one.
         */
        fun getRawResourceByName(aString: String): Int {
            val context = AppContextHolder.getAppContext()
            val packageName = context.packageName
            // 01, 02 아이콘 외에는 주간(d) 리소스를 사용한다
            val name = if (!aString.contains("01") && !aString.contains("02")) aString.replace("n", "d") else aString
            val resId = context.resources.getIdentifier("raw/$name", null, packageName)

            return resId
        }

        /**
         * Returns 0 when no drawable matches.
         */
        fun getDrawableResourceByName(aString: String): Int {
            val context = AppContextHolder.getAppContext()
            return with(context){
                this.resources.getIdentifier(aString, "drawable", this.packageName)
            }
        }

        /**
         * Converts the device language to the code the weather API expects. Most codes pass
         * through unchanged, but "cs" becomes "cz", "ko" becomes "kr", and both "he" and the older
         * "iw" become "he". Any language not listed falls back to "en".
         */
        fun getLanguage() : String {
            var lang = "en"
            val locale = Locale.getDefault().language

                when (locale) {
                    Locale.JAPAN.language -> lang = "ja"
                    "tr" -> lang = "tr"
                    "ar" -> lang = "ar"
                    "cs" -> lang = "cz"
                    "es" -> lang = "es"
                    "en" -> lang = "en"
                    "he" -> lang = "he"
                    "iw" -> lang = "he"
                    "id" -> lang = "id"
                    "nl" -> lang = "nl"
                    "pl" -> lang = "pl"
                    "pt" -> lang = "pt"
                    "ro" -> lang = "ro"
                    "ru" -> lang = "ru"
                    "th" -> lang = "th"
                    "vi" -> lang = "vi"
                    "hi" -> lang = "hi"
                    "ko" -> lang = "kr"
                    "sv" -> lang = "sv"
                    "af" -> lang = "af"
                    "de" -> lang = "de"
                    "it" -> lang = "it"
                    "fr" -> lang = "fr"
                    // Both Chinese locales share the language "zh", so this branch takes every
                    // "zh" locale. Country CN gives "zh_cn" and any other country, such as HK,
                    // gives "zh_tw".
                    Locale.TAIWAN.language -> lang = if (Locale.getDefault().country == Locale.CHINA.country) "zh_cn" else "zh_tw"
                    Locale.CHINA.language -> lang = "zh_cn"
                    else -> lang = "en"
                }
            return lang
        }
    }
}
