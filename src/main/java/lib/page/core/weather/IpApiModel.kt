/*
 * Holds the JSON reply of an IP geolocation lookup, filled by Gson through each @SerializedName
 * key: coordinates, place names, network owner and a status string.
 */
package lib.page.core.weather

import com.google.gson.annotations.SerializedName

/**
 * The JSON key "as" is a Kotlin keyword, so it is mapped onto asX instead.
 */
data class IpApiModel(
    @SerializedName("as")
    var asX: String,
    @SerializedName("city")
    var city: String,
    @SerializedName("country")
    var country: String,
    @SerializedName("countryCode")
    var countryCode: String,
    @SerializedName("isp")
    var isp: String,
    @SerializedName("lat")
    var lat: Double,
    @SerializedName("lon")
    var lon: Double,
    @SerializedName("org")
    var org: String,
    @SerializedName("query")
    var query: String,
    @SerializedName("region")
    var region: String,
    @SerializedName("regionName")
    var regionName: String,
    @SerializedName("status")
    var status: String,
    @SerializedName("timezone")
    var timezone: String,
    @SerializedName("zip")
    var zip: String
)
