/*
 * Stateless helpers for weather screens. They format Unix-second timestamps, turn day
 * abbreviations, wind degrees and fine-dust readings into localized string or color resources,
 * convert wind-speed and temperature units, and pick Celsius or Fahrenheit. Most helpers read the
 * Context from AppContextHolder, so it must be set before they run. convertDate writes an English
 * weekday token that convertDayOfWeek and convertDayOfWeekColor then match. getLocation returns
 * nothing: it checks permissions and later posts a LocationEvent on EventBus, so callers must
 * subscribe to receive the position.
 */
package lib.page.core.weather

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationServices
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import lib.page.core.AppContextHolder
import lib.page.core.EventBus
import lib.page.core.MathUtils
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.util.CLog

class LocationUtils {



    companion object {

        private const val MIN_DISTANCE_CHANGE_FOR_UPDATES = 10L

        private const val MIN_TIME_BW_UPDATES = (1000 * 60 * 1 // The minimum time between updates in milliseconds
            ).toLong()

        /**
         * Wind-speed unit codes: miles per hour or metres per second.
         */
        const val SPEED_MPH = 1

        const val SPEED_MS = 0

        /**
         * Temperature unit codes: getTempType returns one of them, and getTemp compares the stored
         * user setting against TEMP_CELSIUS.
         */
        const val TEMP_CELSIUS = 0

        const val TEMP_FAHRENHEIT = 1


        /**
         * Formats a Unix time given in seconds as month/day plus English weekday, in the device's
         * default time zone; for example "07/04:Fri". The Locale is fixed to US English so the
         * weekday part is always an English three-letter token.
         */
        fun convertDate(utc:Int) : String {
            val requestCalendar = Calendar.getInstance()
            val offset = TimeZone.getDefault().getOffset(requestCalendar.timeInMillis)

            requestCalendar.add(Calendar.MILLISECOND, offset)

            // utc is widened to Long before multiplying by 1000, because an Int product overflows
            // for any time past about 2,147,483 seconds.
            return SimpleDateFormat("MM/dd:EEE", Locale("en", "US")).format(Date(utc.toLong() * 1000))
        }

        /**
         * Same seconds-to-milliseconds path as convertDate, but gives a numeric stamp such as
         * "07.04. 15:30" in 24-hour time.
         */
        fun convertDateTime(utc:Int) : String {
            val requestCalendar = Calendar.getInstance()
            val offset = TimeZone.getDefault().getOffset(requestCalendar.timeInMillis)

            requestCalendar.add(Calendar.MILLISECOND, offset)

            return SimpleDateFormat("MM.dd. HH:mm", Locale("en", "US")).format(Date(utc.toLong() * 1000))
        }

        /**
         * Maps a three-letter English weekday, usually the token after the colon in convertDate
         * output, to its localized string resource.
         */
        fun convertDayOfWeek(eee:String) : String {

            val context = AppContextHolder.getAppContext()

            // Uppercasing lets "Sun", "sun" and "SUN" all match.
            val day = when(eee.uppercase()) {
                "SUN" -> {
                    R.string.w_sun
                }
                "MON" -> {
                    R.string.w_mon
                }
                "TUE" -> {
                    R.string.w_tue
                }
                "WED" -> {
                    R.string.w_wed
                }
                "THU" -> {
                    R.string.w_thu
                }
                "FRI" -> {
                    R.string.w_fri
                }
                "SAT" -> {
                    R.string.w_sat
                }
                else -> {
                    -1
                }
            }

            // -1 marks an unmatched token, so any other input, including an empty string, yields
            // "?" instead of a resource lookup.
            return if(day != -1) context.getString(day) else "?"
        }

        /**
         * Picks a text color for a weekday token. Sunday and Saturday get their own colors, and
         * every other value, unknown ones included, gets the normal color.
         */
        fun convertDayOfWeekColor(eee:String) : Int {

            val context = AppContextHolder.getAppContext()

            val color = when(eee.uppercase()) {
                "SUN" -> {
                    R.color.weather_day_sun_color
                }

                "SAT" -> {
                    R.color.weather_day_sat_color
                }
                else -> {
                    R.color.weather_day_nor_color
                }
            }

            // Turns the resource id into a packed ARGB int that views can use directly.
            return ContextCompat.getColor(context,color)
        }

        /**
         * Splits the compass into sixteen 22.5-degree sectors centred on each point. For example,
         * 45 lands in 33.75–56.25 and returns NE, and 200 lands in 191.25–213.75 and returns SSW.
         */
        fun convertDegreeToCardinalDirection(directionInDegrees: Int): String {

            val context = AppContextHolder.getAppContext()

            val degrees = directionInDegrees.toDouble()

            // North spans the wrap-around, 348.75–360 and 0–11.25, so it is tested as two ranges
            // joined by or.
            if(degrees >= 348.75 && directionInDegrees <= 360 || directionInDegrees >= 0 && degrees <= 11.25) {
                return context.getString(R.string.direction_n)
            }

            // Adjacent ranges share their edge values. Because the checks run in order, a boundary
            // such as 11.25 goes to the earlier sector, here N.
            if(degrees >= 11.25 && degrees <= 33.75) {
                return context.getString(R.string.direction_nne)
            }

            if(degrees >= 33.75 && degrees <= 56.25) {
                return context.getString(R.string.direction_ne)
            }

            if(degrees >= 56.25 && degrees <= 78.75) {
                return context.getString(R.string.direction_ene)
            }

            if(degrees >= 78.75 && degrees <= 101.25) {
                return context.getString(R.string.direction_e)
            }

            if(degrees >= 101.25 && degrees <= 123.75) {
                return context.getString(R.string.direction_ese)
            }

            if(degrees >= 123.75 && degrees <= 146.25) {
                return context.getString(R.string.direction_se)
            }

            if(degrees >= 146.25 && degrees <= 168.75) {
                return context.getString(R.string.direction_sse)
            }

            if(degrees >= 168.75 && degrees <= 191.25) {
                return context.getString(R.string.direction_s)
            }

            if(degrees >= 191.25 && degrees <= 213.75) {
                return context.getString(R.string.direction_ssw)
            }

            if(degrees >= 213.75 && degrees <= 236.25) {
                return context.getString(R.string.direction_sw)
            }

            if(degrees >= 236.25 && degrees <= 258.75) {
                return context.getString(R.string.direction_wsw)
            }

            if(degrees >= 258.75 && degrees <= 281.25) {
                return context.getString(R.string.direction_w)
            }

            if(degrees >= 281.25 && degrees <= 303.75) {
                return context.getString(R.string.direction_wnw)
            }

            if(degrees >= 303.75 && degrees <= 326.25) {
                return context.getString(R.string.direction_nw)
            }

            if(degrees >= 326.25 && degrees <= 348.75) {
                return context.getString(R.string.direction_nnw)
            }

            // Reached only for negative degrees or degrees above 360.
            return "?"
        }

        /**
         * 2.237 is the mph per metre-per-second factor, so 10 mph gives about 4.47 m/s and 5 m/s
         * gives about 11.19 mph.
         */
        fun convertMPHToMeter(mile: Double) : Double {
            return mile / 2.237
        }

        fun convertMeterToMPH(meter: Double) : Double {
            return meter * 2.237
        }

        /**
         * Celsius to Fahrenheit is ×1.8 + 32, so 25 °C gives 77 °F. convertTempFtoC inverts it, so
         * 77 °F gives 25 °C.
         */
        fun convertTempCtoF(tempC: Double) : Double {
            return tempC * 1.8 + 32
        }

        fun convertTempFtoC(tempF: Double) : Double {
            return (tempF - 32) / 1.8
        }

        /**
         * Gives only hours and minutes in 24-hour form, for example "06:12", using the default
         * time zone and default locale.
         */
        fun convertTime(utc:Int) : String {
            val requestCalendar = Calendar.getInstance()
            val offset = TimeZone.getDefault().getOffset(requestCalendar.timeInMillis)

            requestCalendar.add(Calendar.MILLISECOND, offset)

            return SimpleDateFormat("HH:mm").format(Date(utc.toLong() * 1000))
        }

        @SuppressLint("HardwareIds")
        fun getCountry() : String {
            val locale = getLocale(AppContextHolder.getAppContext())
            locale.displayCountry
            val country = locale.country
            locale.language
            return country
        }

        @SuppressLint("SimpleDateFormat")
        fun getCurrentDate() : String {
            val current = SimpleDateFormat("MM.dd. HH:mm", Locale("en", "US")).format(Date())

            PrefsStore2.putString("CRR_WEATHER_UPDATE_TIME", current)

            CLog.d("DEV_WEATHER","CRR1 :: $current")

            return current
        }

        fun getLocale(context: Context): Locale {
            // Takes the first entry of the configuration's locale list, which is the user's
            // top-priority language.
            return context.resources.configuration.locales.get(0)
        }

        @SuppressLint("MissingPermission")
        fun getLocation(context : Context) {

            // Returns silently only when both fine and coarse permission are missing; either one
            // alone is enough to continue.
            if(ContextCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context,android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
                return
            }
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

            // The listener runs later and only on success. If the task delivers no location,
            // reading its fields throws, and the catch branch takes over.
            fusedLocationProviderClient.lastLocation.addOnSuccessListener { location ->
                try {

                    val lon = location.longitude
                    val lat = location.latitude

                    CLog.d("DEV_WEATHER","LON :: $lon, LAT :: $lat")

                    // The event keeps the full Location, so subscribers can read accuracy or time
                    // as well as the coordinates.
                    EventBus.getDefault().post(LocationEvent(location))
                } catch (exception: Exception) {

                    // Fall back to the last location known to the network provider
                    val locationMgr = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // The network provider's cached fix can also be null. In that case nothing is
                    // posted and subscribers are not notified.
                    val locationN  = locationMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    if (locationN != null) {
                        EventBus.getDefault().post(LocationEvent(locationN))
                    }
                }
            }

        }

        /**
         * PM10 readings map to colors: 0 to below 31 is good, 31 to below 80 is normal, 81 to
         * below 151 is bad, and 151 or more is too bad. For example, 50 is normal and 120 is bad.
         * Negative readings fall to the final else and get normal.
         */
        fun getPm10GradeColor(pm10: Double): Int {
            var color = R.color.pm_grade_normal

            color =
                if (pm10 >= 0 && pm10 < 31) {
                    R.color.pm_grade_good
                } else if (pm10 >= 31 && pm10 < 80) {
                    R.color.pm_grade_normal
                } else if (pm10 >= 81 && pm10 < 151) {
                    R.color.pm_grade_bad
                } else if (pm10 >= 151) {
                    R.color.pm_grade_too_bad
                } else {
                    R.color.pm_grade_normal
                }

            return color
        }

        /**
         * Uses the same PM10 bands as getPm10GradeColor but returns the label string id, so a
         * color and its label always agree.
         */
        fun getPm10GradeText(pm10: Double): Int {
            var text = R.string.air_normal

            text =
                if (pm10 >= 0 && pm10 < 31) {
                    R.string.air_good
                } else if (pm10 >= 31 && pm10 < 80) {
                    R.string.air_normal
                } else if (pm10 >= 81 && pm10 < 151) {
                    R.string.air_bad
                } else if (pm10 >= 151) {
                    R.string.air_very_bad
                } else {
                    R.string.air_normal
                }

            return text
        }

        /**
         * PM2.5 bands: 0–15 is good, 16–35 normal, 36–75 bad, and 76 or more too bad. For example,
         * 40 gives bad. Negative values give normal.
         */
        fun getPm25GradeColor(pm25: Double): Int {
            var color = R.color.pm_grade_normal

            color =
                if (pm25 >= 0 && pm25 < 16) {
                    R.color.pm_grade_good
                } else if (pm25 >= 16 && pm25 < 36) {
                    R.color.pm_grade_normal
                } else if (pm25 >= 36 && pm25 < 76) {
                    R.color.pm_grade_bad
                } else if (pm25 >= 76) {
                    R.color.pm_grade_too_bad
                } else {
                    R.color.pm_grade_normal
                }

            return color
        }

        /**
         * Uses the same PM2.5 bands as getPm25GradeColor and returns the matching label string id.
         */
        fun getPm25GradeText(pm25: Double): Int {
            var text = R.string.air_normal

            text =
                if (pm25 >= 0 && pm25 < 16) {
                    R.string.air_good
                } else if (pm25 >= 16 && pm25 < 36) {
                    R.string.air_normal
                } else if (pm25 >= 36 && pm25 < 76) {
                    R.string.air_bad
                } else if (pm25 >= 76) {
                    R.string.air_very_bad
                } else {
                    R.string.air_normal
                }

            return text
        }

        /**
         * Expects a Celsius input and returns it rounded, unless the stored setting differs from
         * TEMP_CELSIUS. In that case it converts first, so 20.0 gives 20 or 68.
         */
        fun getTemp(value: Double) : Int {
            return if(PrefsStore2.getInt(TEMP_CELSIUS,"WEATHER_USER_SETTING_IS_CELSIUS") == TEMP_CELSIUS) {
                MathUtils.roundToInt(value)
            } else {
                MathUtils.roundToInt(convertTempCtoF(value))
            }
        }

        /**
         * Chooses the default unit from the locale country. The United States and the listed US
         * territories give TEMP_FAHRENHEIT; for example "US" gives 1 and "KR" gives 0.
         */
        fun getTempType() : Int {

            val country =  lib.page.core.weather.LocationUtils.getCountry()?.uppercase()
            if (country != null) {
                when (country) {
                    "AS",  // AMERICAN SAMOA
                    "FM",  // MICRONESIA, FEDERATED STATES OF
                    "GU",  // GUAM
                    "MP",  // NORTHERN MARIANA ISLANDS
                    "PR",  // PUERTO RICO
                    "PW",  // PALAU
                    "US",  // UNITED STATES
                    "VI" // VIRGIN ISLANDS, U.S.
                    -> return TEMP_FAHRENHEIT

                    else -> return TEMP_CELSIUS
                }
            }
            return TEMP_CELSIUS
        }



    }

}
