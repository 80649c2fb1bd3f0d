package lib.page.core.weather

/**
 * The current weather at a place (the weather API's "weather" answer): its conditions, the
 * temperatures in [main], the wind and the time of the reading.
 */
data class WeatherModel(
    val dt: Int,
    val name: String?,
    val weather: ArrayList<DailyForecastModel.Weather>,
    val main: MainModel,
    val wind: WindModel?,
) {
    data class MainModel(
        val temp: Double,
        val feels_like: Double,
        val temp_min: Double,
        val temp_max: Double,
        val humidity: Int,
    )

    data class WindModel(
        val speed: Double,
        val deg: Int,
    )
}

/** The hourly forecast: one reading an hour, each with its chance of rain ([WeatherModel.pop]). */
data class HourlyForecastModel(
    val cnt: Int,
    val list: ArrayList<WeatherModel>,
) {
    data class WeatherModel(
        val dt: Int,
        val main: lib.page.core.weather.WeatherModel.MainModel,
        val weather: ArrayList<DailyForecastModel.Weather>,
        val pop: Double,
    )
}

/** Air quality at a place: the particle counts of the latest reading. */
data class AirModel(
    val list: ArrayList<AirData>,
) {
    data class AirData(val components: Components)

    data class Components(val pm10: Double, val pm2_5: Double)
}
