package com.kakao.adfit.nativead

import android.os.SystemClock

/**
 * 네이티브 광고를 미리 받아 놓는 캐시
 *
 * @suppress
 */
object NativeAdCache {

    /**
     * 광고를 캐시에 저장
     *
     * @param adUnitId 광고 아이디
     * @param responseId 광고 요청 아이디
     * @param ads 광고 응답
     * @param expiredTime 캐시 유효 시간
     */
    fun cacheAds(
        adUnitId: String,
        responseId: String,
        ads: List<NativeAd2>,
        expiredTime: Long
    ) {
        // Keeps one entry per ad unit; a newer response replaces the older one.
        cache[adUnitId] = CachedAds(
            adUnitId = adUnitId,
            responseId = responseId,
            ads = ads,
            expiredTime = expiredTime
        )
    }

    /**
     * 캐시된 광고를 얻기
     *
     * @param adUnitId 광고 아이디
     * @return 광고 응답
     */
    fun getCachedAds(adUnitId: String): CachedAds? {
        // Expired entries are removed only when read here.
        val ads = cache[adUnitId] ?: return null
        if (ads.isExpired) {
            cache.remove(adUnitId)
            return null
        }
        return ads
    }

    /**
     * 캐시 제거
     *
     * @param adUnitId 광고 아이디
     * @param responseId 광고 요청 아이디
     */
    fun remove(adUnitId: String, responseId: String?) {
        // With a responseId, the entry is removed only if it came from that response, so an older
        // caller cannot drop a newer cache. With null, it is removed unconditionally.
        if (responseId != null) {
            val ads = cache[adUnitId]
            if (responseId != ads?.responseId) {
                return
            }
        }
        cache.remove(adUnitId)
    }

    class CachedAds(
        adUnitId: String,
        val responseId: String,
        val ads: List<NativeAd2>,
        expiredTime: Long,
    ) {
        @Suppress("unused")
        val description: String = "NativeAds($adUnitId/$responseId)"
        /**
         * elapsedRealtime is monotonic in milliseconds, so clock changes do not move expiry. For
         * example, expiredTime 60000 expires one minute after caching.
         */
        private val expiresAt: Long =
            SystemClock.elapsedRealtime() + expiredTime
        val isExpired: Boolean
            get() {
                // Once any ad is shown or clicked, the whole batch counts as expired, whatever
                // time remains.
                for (ad in ads) {
                    if (ad.adContext.impressionEvent().isTriggered() || ad.adContext.clickEvent().isTriggered()) {
                        return true
                    }
                }
                return expiresAt <= SystemClock.elapsedRealtime()
            }
    }

    private val cache: HashMap<String, CachedAds> = HashMap()
}
