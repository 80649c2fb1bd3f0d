package com.kakao.adfit.nativead

import android.widget.TextView

/**
 * 네이티브 광고 텍스트 View와 데이터를 연결
 *
 * @suppress
 */
class NativeAdTextBinder(view: TextView, text: NativeAd2.NativeAdText?) : NativeAdBinder() {
    init {
        // Set once here; a missing text shows an empty view.
        view.text = text?.text ?: ""
    }

    override fun bind() {
    }
}
