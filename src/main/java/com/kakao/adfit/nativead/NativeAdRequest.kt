package com.kakao.adfit.nativead

import com.kakao.adfit.common.AdRequest
import com.kakao.adfit.common.AdResponse
import com.kakao.adfit.common.ResponseOptions

/**
 * 네이티브 광고를 받기 위한 요청
 *
 * @suppress
 */
class NativeAdRequest(
    url: String,
    count: Int,
    headers: Map<String, String>,
    onResponse: (AdResponse<NativeAdResponse>) -> Unit,
    onError: (Int, String?, ResponseOptions) -> Unit
) : AdRequest<NativeAdResponse>(url, ResponseParser, count, headers, onResponse, onError)
