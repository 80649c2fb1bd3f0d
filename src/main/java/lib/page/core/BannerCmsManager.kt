package lib.page.core

/** The banner ad settings' CMS refresh (a stand-in: see CmsUpdateTimer). */
class BannerCmsManager private constructor() : CmsUpdateTimer("cms_update_term", 60) {
    companion object {
        private val shared by lazy { BannerCmsManager() }

        @JvmStatic
        fun getInstance(): BannerCmsManager = shared
    }
}
