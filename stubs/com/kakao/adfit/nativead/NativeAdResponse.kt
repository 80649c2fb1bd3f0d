// Stand-in for Kakao AdFit's parsed native ad (the SDK is not served): the fields NativeAd2 reads,
// filled by NativeAdParser from one ad object of a response.
package com.kakao.adfit.nativead

import com.kakao.adfit.vast.Vast
import org.json.JSONObject

class NativeAdResponse(private val json: JSONObject) {
    sealed interface Media

    class Link(private val url: String?, private val trackers: List<String>) {
        fun url() = url
        fun trackers() = trackers
    }

    class Text(private val text: String?, private val link: Link?, private val ext: JSONObject?) {
        fun text() = text
        fun link() = link
        fun ext() = ext
    }

    class Image(private val url: String, private val width: Int, private val height: Int, private val link: Link?) : Media {
        fun url() = url
        fun width() = width
        fun height() = height
        fun link() = link
    }

    class Video(private val vast: Vast, private val image: Image?) : Media {
        fun vast() = vast
        fun image() = image
    }

    private fun str(key: String): String? = json.optString(key).takeIf { json.has(key) && !json.isNull(key) }
    private fun text(key: String) = json.optJSONObject(key)

    fun adId() = str("adId")
    fun title() = str("title")
    fun caption() = json.optInt("caption")
    fun callToActionText() = text("cta")?.let { NativeAdParser.text(it).text() }
    fun callToActionLink() = text("cta")?.let { NativeAdParser.text(it).link() }
    fun bodyText() = text("body")?.let { NativeAdParser.text(it).text() }
    fun bodyLink() = text("body")?.let { NativeAdParser.text(it).link() }
    fun bodyExt() = text("body")?.optJSONObject("ext")
    fun mainImage() = json.optJSONObject("mainImage")?.let(NativeAdParser::image)
    fun sponsorText() = text("sponsor")?.let { NativeAdParser.text(it).text() }
    fun sponsorLink() = text("sponsor")?.let { NativeAdParser.text(it).link() }
    fun media(): Media? = json.optJSONObject("media")?.let(NativeAdParser::media)
    fun actionText() = str("actionText")
    fun extraTexts(): List<Text>? = json.optJSONArray("extraTexts")?.let { a ->
        (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(NativeAdParser::text) }
    }
    fun profileName() = str("profileName")
    fun iconImage() = json.optJSONObject("iconImage")?.let(NativeAdParser::image)
    fun category() = str("category")
    fun isVerified() = json.optBoolean("verified")
    fun isPlayable() = json.optBoolean("playable")
    fun thumbnail() = json.optJSONObject("thumbnail")?.let(NativeAdParser::text)
    fun landingUrl() = str("landingUrl")
    fun impressionUrl() = str("impressionUrl")
    fun clickUrl() = str("clickUrl")
}

/** Reads one ad object of a native ad response; an ad without a title or landing URL is no ad. */
object NativeAdParser {
    fun parse(json: JSONObject): NativeAdResponse? =
        if (json.optString("title").isEmpty() || json.optString("landingUrl").isEmpty()) null else NativeAdResponse(json)

    fun link(json: JSONObject?): NativeAdResponse.Link? = json?.let { l ->
        val trackers = l.optJSONArray("trackers")
        NativeAdResponse.Link(l.optString("url").ifEmpty { null }, (0 until (trackers?.length() ?: 0)).map { trackers!!.getString(it) })
    }

    fun text(json: JSONObject) =
        NativeAdResponse.Text(json.optString("text").ifEmpty { null }, link(json.optJSONObject("link")), json.optJSONObject("ext"))

    fun image(json: JSONObject) = NativeAdResponse.Image(
        json.getString("url"), json.optInt("width"), json.optInt("height"), link(json.optJSONObject("link"))
    )

    fun media(json: JSONObject): NativeAdResponse.Media? = when (json.optString("type")) {
        "image" -> image(json)
        "video" -> json.optJSONObject("vast")?.let { v ->
            NativeAdResponse.Video(
                com.kakao.adfit.vast.Vast(v.optString("mediaUrl").ifEmpty { null }, v.optString("duration").ifEmpty { null }),
                json.optJSONObject("image")?.let(::image)
            )
        }
        else -> null
    }
}
