package lib.page.core

import com.google.gson.annotations.SerializedName

/**
 * The settings screen's promotion banner, read by Gson from the Remote Config key
 * "<third package segment>_banner". A key the JSON leaves out keeps its default, so an incomplete
 * config shows no banner and no empty link.
 */
class BannerConfig(
    @SerializedName("is_show_banner") val isShowBanner: Boolean = false,
    @SerializedName("banner_text") val bannerText: String = "",
    @SerializedName("banner_url") val bannerUrl: String = "",
    @SerializedName("banner_img") val bannerImg: String = ""
)
