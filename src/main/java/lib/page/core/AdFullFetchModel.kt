/*
 * Holds mutable fetch state for a full-screen ad: whether a fetch is running, an action string and
 * an optional dialog. Equality and the hash are built from all three fields, so changing any field
 * changes both.
 */
package lib.page.core

import lib.page.core.ad.dialog.AdFullDialog

class AdFullFetchModel {
    var isFetching: Boolean = false
    var adAction = ""
    var adFullDialog: AdFullDialog? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdFullFetchModel) return false

        val l = other as AdFullFetchModel?

        if (isFetching != l!!.isFetching) return false
        if (this.adAction != l.adAction) return false
        if (this.adFullDialog != l.adFullDialog) return false

        return true
    }

    override fun hashCode(): Int {
        var a = isFetching
        val i = if (a) 1 else 0
        var result = i
        result = 31 * result + adAction.hashCode()
        // A null dialog contributes 0, through Kotlin's nullable hashCode extension.
        result = 31 * result + adFullDialog.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdfullFetchModel(isFetching=$isFetching, adAction=$adAction, adFullDialog=$adFullDialog)"
    }


}
