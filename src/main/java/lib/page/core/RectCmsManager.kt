package lib.page.core

/** The rect ad settings' CMS refresh (a stand-in: see CmsUpdateTimer). */
class RectCmsManager private constructor() : CmsUpdateTimer("cms_rect_update_term", 1440) {
    companion object {
        private val shared by lazy { RectCmsManager() }

        @JvmStatic
        fun getInstance(): RectCmsManager = shared
    }
}
