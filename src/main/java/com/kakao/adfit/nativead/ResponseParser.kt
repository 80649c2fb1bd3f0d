/*
 * Lets NativeAdParser serve as the JSON-to-response function that NativeAdRequest hands to
 * AdRequest.
 */
package com.kakao.adfit.nativead

import org.json.JSONObject

/**
 * 네이티브 광고 응답 파서
 *
 * @suppress
 */
internal object ResponseParser : (JSONObject) -> NativeAdResponse? {
    override fun invoke(response: JSONObject): NativeAdResponse? {
        return NativeAdParser.parse(response)
    }
}
