/*
 * Holds a page index as a value. Two instances are equal exactly when their indices match, and the
 * index itself serves as the hash code.
 */
package lib.page.core

class PagerState(val pageIndex: Int) : PagerContract.EventListener {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PagerState) return false

        if (pageIndex != other.pageIndex) return false

        return true
    }

    override fun hashCode(): Int {
        return pageIndex
    }


    override fun toString(): String {
        return "PagerState(currentPageIndex=$pageIndex)"
    }

}
