/*
 * Logs each search text and hands it to the activity's search; a null text becomes the string
 * "null".
 */
package net.melsara.category

import lib.page.core.util.CLog

class SearchTextCollector(private val activity: CategoryActivity) {

    suspend operator fun invoke(text: CharSequence?) {
        CLog.d("DEVTAG", "flow로 받는다 $text")
        activity.searchCategoryItem(text.toString())
    }
}
