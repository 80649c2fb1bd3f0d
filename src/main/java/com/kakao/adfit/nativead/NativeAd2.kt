package com.kakao.adfit.nativead

import android.content.Context
import com.kakao.adfit.common.AdContext
import com.kakao.adfit.common.AdOptions
import com.kakao.adfit.common.ResponseOptions
import com.kakao.adfit.util.JsonUtils
import com.kakao.adfit.vast.Vast
import com.kakao.adfit.vast.VastTime
import org.json.JSONObject

/**
 * 네이티브 광고 정보를 가지는 클래스
 */
class NativeAd2(
    context: Context,
    val adUnitId: String,
    responseId: String,
    index: Int,
    nativeAd: NativeAdResponse,
    options: ResponseOptions?,
    isTestAd: Boolean,
) {
    /**
     * 테스트 광고 여부
     */
    private val testAd: Boolean = isTestAd

    /**
     * 네이티브 광고 정보([adUnitId], [responseId], [index])
     */
    val description: String = "NativeAd($adUnitId/$responseId/$index)"

    /**
     * 광고 제목
     *
     * @see NativeAdResponse.title
     */
    private val title: String? = nativeAd.title()

    /**
     * @see NativeAdResponse.caption
     */
    private val caption: Int = nativeAd.caption()

    /**
     * CTA 텍스트
     *
     * @see NativeAdText
     * @see NativeAdResponse.callToActionText
     */
    val callToAction: NativeAdText? = createText(nativeAd.callToActionText(), nativeAd.callToActionLink(), null)

    /**
     * 본문
     *
     * @see NativeAdText
     * @see NativeAdResponse.bodyText
     */
    val body: NativeAdText? = createText(nativeAd.bodyText(), nativeAd.bodyLink(), nativeAd.bodyExt())


    /**
     * 메인 이미지
     *
     * @see NativeAdImage
     * @see NativeAdResponse.mainImage
     */
    val mainImage: NativeAdImage? = createImageOrNull(nativeAd.mainImage())

    /**
     * 스폰서
     *
     * @see NativeAdText
     * @see NativeAdResponse.sponsorText
     */
    val sponsorText: NativeAdText? = createText(nativeAd.sponsorText(), nativeAd.sponsorLink(), null)

    /**
     * 이미지 또는 동영상([NativeAdImage] 또는 [NativeAdVideo])
     *
     * @see NativeAdMedia
     * @see NativeAdImage
     * @see NativeAdVideo
     * @see NativeAdResponse.media
     */
    val media: NativeAdMedia? = createMedia(nativeAd.media())

    /**
     * 광고 식별자
     *
     * @see NativeAdResponse.adId
     */
    val adId: String? = nativeAd.adId()

    /**
     * CTA 텍스트
     *
     * @see NativeAdText
     * @see NativeAdResponse.actionText
     */
    val actionText: NativeAdText? = createText(nativeAd.actionText(), null, null)

    /**
     * 추가 텍스트
     *
     * @see NativeAdText
     * @see NativeAdResponse.extraTexts
     */
    private val extraTexts: List<NativeAdText>? = nativeAd.extraTexts()?.mapNotNull { createTextOrNull(it) }

    /**
     * 쇼핑 프로파일 광고 텍스트
     *
     * @see NativeAdResponse.profileName
     */
    val profileName: String? = nativeAd.profileName()

    /**
     * 쇼핑 아이콘 이미지
     *
     * @see NativeAdImage
     * @see NativeAdResponse.iconImage
     */
    val iconImage: NativeAdImage? = createImageOrNull(nativeAd.iconImage())

    /**
     * 쇼핑 광고 카테고리
     *
     * @see NativeAdResponse.category
     */
    val category: String? = nativeAd.category()

    /**
     * 쇼핑 광고 사업자 인증 여부
     *
     * @see NativeAdResponse.isVerified
     */
    private val isVerified: Boolean = nativeAd.isVerified()

    /**
     * 쇼핑 카드썸 조회가능여부
     *
     * @see NativeAdResponse.isPlayable
     */
    private val isPlayable: Boolean = nativeAd.isPlayable()

    /**
     * 콘텐츠 광고 텍스트
     *
     * @see NativeAdText
     * @see NativeAdResponse.thumbnail
     **/
    private val thumbnail: NativeAdText? = createTextOrNull(nativeAd.thumbnail())

    /**
     * 콘텐츠 광고 설명
     *
     * @see NativeAdText.text
     * @see NativeAdText.ext
     * @see NativeAdResponse.bodyText
     */
    private val bodyText: String? = body?.ext?.get("text") as? String


    /**
     * 방문페이지 URL
     */
    private val landingUrl: String? = nativeAd.landingUrl()

    /**
     * 광고 노출 추적 URL
     */
    private val impressionUrl: String? = nativeAd.impressionUrl()
    /**
     * 광고 클릭 추적 URL
     */
    private val clickUrl: String? = nativeAd.clickUrl()

    /**
     * 애드핏 공통 광고 옵션
     */
    val adOptions: AdOptions = AdOptions.from(options)

    /** 애드핏 광고 컨텍스트 */
    val adContext: AdContext = AdContext(context, nativeAd)

    /**
     * Helpers that turn parsed response parts into the public wrappers. Each OrNull variant
     * returns null for null input instead of failing.
     */
    companion object NativeAdFactory {

        // Passes every argument to the constructor unchanged.
        fun createNativeAd(
            context: Context,
            adUnitId: String,
            responseId: String,
            index: Int,
            nativeAd: NativeAdResponse,
            options: ResponseOptions?,
            isTestAd: Boolean,
        ): NativeAd2 = NativeAd2(
            context = context,
            adUnitId = adUnitId,
            responseId = responseId,
            index = index,
            nativeAd = nativeAd,
            options = options,
            isTestAd = isTestAd,
        )

        fun createTextOrNull(text: NativeAdResponse.Text?): NativeAdText? =
            text?.let { createText(it) }

        // Always returns a text. A missing ext becomes an empty map, so callers can read ext
        // without a null check.
        fun createText(text: NativeAdResponse.Text): NativeAdText =
            NativeAdText(text.text(), createLink(text.link()), text.ext()?.let { JsonUtils.toMap(it) } ?: emptyMap())

        // Returns null only when text, link and ext are all null. Any one of them is enough: a
        // link alone gives a text whose text is null.
        fun createText(
            text: String?,
            link: NativeAdResponse.Link?,
            ext: JSONObject?,
        ): NativeAdText? =
            if (text != null || link != null || ext != null)
                // If the link has no url, createLink gives null, so the text keeps its words but
                // loses the link and its trackers.
                NativeAdText(text, createLink(link), ext?.let { JsonUtils.toMap(it) } ?: emptyMap())
            else null

        fun createImageOrNull(image: NativeAdResponse.Image?): NativeAdImage? =
            image?.let { createImage(it) }

        // The image link is optional; a link without a url is dropped here as well.
        fun createImage(image: NativeAdResponse.Image): NativeAdImage =
            NativeAdImage(
                url = image.url(),
                width = image.width(),
                height = image.height(),
                link = createLink(image.link())
            )

        fun createVideoOrNull(video: NativeAdResponse.Video?): NativeAdVideo? =
            video?.let { createVideo(it) }

        // The preview image is optional, but vast is required.
        fun createVideo(video: NativeAdResponse.Video): NativeAdVideo =
            NativeAdVideo(
                vast = video.vast(),
                image = createImageOrNull(video.image()),
            )

        // Any media that is neither a Video nor an Image maps to null, so an unknown kind is
        // dropped instead of failing construction.
        fun createMedia(media: NativeAdResponse.Media?): NativeAdMedia? =
            when (media) {
                is NativeAdResponse.Video -> createVideoOrNull(media)
                is NativeAdResponse.Image -> createImageOrNull(media)
                else -> null
            }

        // A link is kept only when it has a url; otherwise its trackers are discarded too.
        fun createLink(link: NativeAdResponse.Link?): NativeAdLink? =
            link?.url()?.let { NativeAdLink(it, link.trackers()) }
    }

    /**
     * 광고 텍스트를 담는 클래스
     */
    class NativeAdText internal constructor(
        val text: String?,
        private val link: NativeAdLink?,
        val ext: Map<String, Any?>
    )

    /**
     * 광고 링크를 담는 클래스
     */
    class NativeAdLink internal constructor(
        private val url: String,
        private val trackers: List<String>,
    )

    /**
     * 광고 미디어 ([NativeAdImage] 또는 [NativeAdVideo])
     *
     * @see NativeAdImage
     * @see NativeAdVideo
     */
    sealed interface NativeAdMedia

    /**
     * 광고 이미지
     */
    class NativeAdImage(
        val url: String,
        val width: Int,
        val height: Int,
        private val link: NativeAdLink?,
    ) : NativeAdMedia

    /**
     * 광고 동영상
     */
    class NativeAdVideo(
        val vast: Vast,
        val image: NativeAdImage?,
    ) : NativeAdMedia {
        var progress: Int = 0
        /**
         * Parsed once from the VAST duration when the video is built, so later reads of vast do
         * not change this value.
         */
        var duration: Int = VastTime.parse(vast.duration()).toInt()
        var completed: Boolean = false
    }
}
