/*
 * Turns an ad request config into a native ad request: the config seeds a URL builder, the count
 * is set, and the built URL, the config's headers and both callbacks go into a NativeAdRequest.
 */
package com.kakao.adfit.nativead

import com.kakao.adfit.ads.AdException
import com.kakao.adfit.common.AdRequest
import com.kakao.adfit.common.AdRequestFactory
import com.kakao.adfit.common.AdResponse
import com.kakao.adfit.common.AdUrlBuilder
import com.kakao.adfit.common.ResponseOptions

/**
 * [NativeAdRequest]를 생성하는 클래스
 *
 * @suppress
 */
class NativeAdRequestFactory : AdRequestFactory<NativeAdResponse, AdRequestConfig>() {

    @Throws(AdException::class)
    override fun createRequest(
        config: AdRequestConfig,
        count: Int,
        onResponse: (AdResponse<NativeAdResponse>) -> Unit,
        onError: (Int, String?, ResponseOptions) -> Unit
    ): AdRequest<NativeAdResponse> {
        val builder = AdUrlBuilder(config)
        // The count is set on the builder before build() is called, and the same count is also
        // passed to the request itself.
        builder.setCount(count)
        return NativeAdRequest(
            url = builder.build(),
            count = count,
            headers = config.headers(),
            onResponse = onResponse,
            onError = onError,
        )
    }
}
