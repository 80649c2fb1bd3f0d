/*
 * Immutable value holders for a daily forecast: the top-level model carries a CityModel with its
 * Coord and a list of WeatherModel entries, each nesting TempModel readings and its own list of
 * Weather items. Nothing here computes or checks values, so each field is only as consistent as
 * whatever builds these objects.
 */
package lib.page.core.weather

import java.util.ArrayList

data class DailyForecastModel(
    val city: CityModel,
    val cod: String,
    val message: Double,
    val cnt: Int,
    val list: ArrayList<WeatherModel>,
) {
    data class CityModel(
        val id: Int,
        val name: String,
        val coord: Coord,
        val country: String,
        val populationval: Int,
        val timezone: Int,
    ) {

    }

    data class Coord(
        val lat: Double,
        val lon: Double,
    ) {

    }

    /**
     * TempModel is used twice here, for temp and feels_like, so both carry the same six day-part
     * values.
     */
    data class WeatherModel(
        val dt: Int,
        val sunrise: Int,
        val sunset: Int,
        val temp: TempModel,
        val feels_like: TempModel,
        val pressure: Int,
        val humidity: Int,
        val weather: ArrayList<Weather>,
        val speed: Double,
        val deg: Int,
        val gust: Double,
        val clouds: Int,
        val pop: Double,
        val rain: Double,
        val snow: Double,
    ) {

    }

    data class TempModel(
        val day: Double,
        val min: Double,
        val max: Double,
        val night: Double,
        val eve: Double,
        val morn: Double,
    ) {

    }

    data class Weather(
        val id: Int,
        val main: String,
        val description: String,
        val icon: String,
    ) {

    }
}
