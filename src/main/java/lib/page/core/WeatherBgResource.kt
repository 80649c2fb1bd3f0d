package lib.page.core

import com.google.gson.annotations.SerializedName

/**
 * Remote config "weather_bg_resource": per background selection, the resources for each name.
 */
class WeatherBgResource {
    @SerializedName("resources")
    var resources: Map<String, Map<String, List<Any>>> = emptyMap()
}
