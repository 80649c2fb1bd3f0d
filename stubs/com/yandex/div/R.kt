// Stand-in for Yandex DivKit's R (com.yandex.div is not served): the one id that lib.page.core reads, a view tag
// key declared in the app's resources.
package com.yandex.div

object R {
    object id {
        @JvmField
        val div_tooltips_tag = lib.page.core.R.id.div_tooltips_tag
    }
}
