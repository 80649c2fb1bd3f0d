package lib.page.core

/** A product ad page could not be made from the server's answer. */
class AdsException(message: String, cause: Throwable?) : Exception(message, cause)

/** Turns a product ad server answer into the page model [T]. */
interface ResponseConverter<T> {
    fun convert(adsRequest: com.telvilia.ads.viewmodels.AdsRequest, data: com.telvilia.ads.dto.AdsDto): T
}
