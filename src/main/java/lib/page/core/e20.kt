package lib.page.core

/** Kotlin's first() under the name MultiPermissionBottomSheetDialog calls. */
object e20 {
    fun <T> D0(list: List<T>): T = list.first()
}
