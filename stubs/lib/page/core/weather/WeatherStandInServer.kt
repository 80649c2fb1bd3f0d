// Stand-in for the two outside services WeatherConnection calls (the weather API and the IP
// location API), which can't be had here. It listens on this machine only and computes each answer
// from the request: the place from the caller's address, the weather from the place, the time and
// the units asked for. Point the settings WeatherConnection reads (WEATHER_BASE_URL, IP_API_URL) at
// baseUrl.
package lib.page.core.weather

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class WeatherStandInServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()

    /** Base URL of the weather API (ends in "/"); the IP location answers at baseUrl + "json". */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val lat = query["lat"]?.toDoubleOrNull() ?: 0.0
        val lon = query["lon"]?.toDoubleOrNull() ?: 0.0
        val imperial = query["units"] == "imperial"
        val now = (System.currentTimeMillis() / 1000).toInt()
        val body: Any? = when (exchange.requestURI.path.removePrefix("/")) {
            "weather" -> current(lat, lon, now, imperial)
            "forecast/hourly" -> (0 until (query["cnt"]?.toIntOrNull() ?: 24)).map { hour(lat, lon, now + it * 3600, imperial) }
                .let { mapOf("cnt" to it.size, "list" to it) }
            "forecast/daily" -> daily(lat, lon, now, imperial)
            "air_pollution" -> mapOf("list" to listOf(mapOf("components" to mapOf(
                "pm10" to 10 + abs(lat + lon) % 60, "pm2_5" to 5 + abs(lat - lon) % 30))))
            "json" -> place(exchange.remoteAddress.address)
            else -> null
        }
        val bytes = (if (body == null) """{"cod":"404"}""" else gson.toJson(body)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A place from the caller's address: its last two bytes spread over the map. */
    private fun place(address: InetAddress): Map<String, Any> {
        val b = address.address.map { it.toInt() and 0xff }
        val lat = (b[b.size - 2] * 256 + b.last()) % 120 - 60.0
        val lon = (b.last() * 256 + b[b.size - 2]) % 340 - 170.0
        return mapOf("status" to "success", "query" to address.hostAddress, "lat" to lat, "lon" to lon,
            "city" to "", "country" to "", "countryCode" to "", "region" to "", "regionName" to "",
            "timezone" to "UTC", "zip" to "", "isp" to "", "org" to "", "as" to "")
    }

    /** Celsius at a place and time: colder away from the equator, warmest mid-afternoon local time. */
    private fun celsius(lat: Double, lon: Double, time: Int): Double {
        val localHour = ((time / 3600.0 + lon / 15) % 24 + 24) % 24
        return 28 - 0.45 * abs(lat) + 5 * sin(2 * PI * (localHour - 9) / 24)
    }

    private fun temp(c: Double, imperial: Boolean) = if (imperial) c * 9 / 5 + 32 else c

    /** Clear, cloudy or rainy by a wave over the place and the day. */
    private fun condition(lat: Double, lon: Double, time: Int): Map<String, Any> {
        val wave = cos(lat / 7 + lon / 11 + time / 86400.0)
        val localHour = ((time / 3600.0 + lon / 15) % 24 + 24) % 24
        val dayOrNight = if (localHour in 6.0..18.0) "d" else "n"
        return when {
            wave > 0.3 -> mapOf("id" to 800, "main" to "Clear", "description" to "clear sky", "icon" to "01$dayOrNight")
            wave > -0.4 -> mapOf("id" to 803, "main" to "Clouds", "description" to "broken clouds", "icon" to "04$dayOrNight")
            else -> mapOf("id" to 500, "main" to "Rain", "description" to "light rain", "icon" to "10$dayOrNight")
        }
    }

    private fun pop(lat: Double, lon: Double, time: Int) =
        ((1 - cos(lat / 7 + lon / 11 + time / 86400.0)) / 2 * 100).toInt() / 100.0

    private fun main(lat: Double, lon: Double, time: Int, imperial: Boolean): Map<String, Any> {
        val c = celsius(lat, lon, time)
        return mapOf("temp" to temp(c, imperial), "feels_like" to temp(c - 1, imperial),
            "temp_min" to temp(c - 4, imperial), "temp_max" to temp(c + 4, imperial), "humidity" to (40 + pop(lat, lon, time) * 50).toInt())
    }

    private fun current(lat: Double, lon: Double, now: Int, imperial: Boolean) = mapOf(
        "dt" to now, "name" to "", "weather" to listOf(condition(lat, lon, now)), "main" to main(lat, lon, now, imperial),
        "wind" to mapOf("speed" to 1 + abs(lon) % 7, "deg" to (abs(lat * 10) % 360).toInt()))

    private fun hour(lat: Double, lon: Double, time: Int, imperial: Boolean) = mapOf(
        "dt" to time, "main" to main(lat, lon, time, imperial), "weather" to listOf(condition(lat, lon, time)), "pop" to pop(lat, lon, time))

    private fun daily(lat: Double, lon: Double, now: Int, imperial: Boolean) = mapOf(
        "city" to mapOf("id" to 0, "name" to "", "coord" to mapOf("lat" to lat, "lon" to lon), "country" to "", "populationval" to 0, "timezone" to 0),
        "cod" to "200", "message" to 0.0, "cnt" to 7,
        "list" to (0 until 7).map { day ->
            val t = now + day * 86400
            val noon = temp(celsius(lat, lon, t), imperial)
            val temps = mapOf("day" to noon, "min" to temp(celsius(lat, lon, t) - 6, imperial), "max" to temp(celsius(lat, lon, t) + 5, imperial),
                "night" to noon - 5, "eve" to noon - 2, "morn" to noon - 4)
            mapOf("dt" to t, "sunrise" to t - 21600, "sunset" to t + 21600, "temp" to temps, "feels_like" to temps, "pressure" to 1013,
                "humidity" to 60, "weather" to listOf(condition(lat, lon, t)), "speed" to 3.0, "deg" to 90, "gust" to 5.0, "clouds" to 40,
                "pop" to pop(lat, lon, t), "rain" to 0.0, "snow" to 0.0)
        })
}
