/*
 * Appends incoming screen items to the pager's current list. If the launching intent carries both
 * a notification category and its content, a tab built from them is placed first among the new
 * items. Each extra is removed once read, so a later call does not add the tab again.
 */
package net.melsara.main

import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import net.melsara.data.ScreenItem
import net.melsara.room.model.Category
import net.melsara.room.model.Content
import net.melsara.room.model.LocalContent

class NotificationContentCollector(
    private val activity: MainActivity,
) {
    fun collect(screenItems: List<ScreenItem>) {
        CLog.i("JDI_38","collect Contents : $screenItems")
        CLog.d("GHLEESET","collect 받음")
        var contents = screenItems.toMutableList()

        val notiCategory: Category? = activity.intent?.getParcelableExtra<Category>("noti_category")
        val notiContent: Content? = activity.intent?.getParcelableExtra<Content>("noti_content")
        // Content without a category adds no tab, but its extra is still removed.
        if (notiContent != null){
            if(notiCategory != null){ //notiContent를 탭에 붙임
                val category = notiCategory.categoryCode
                EventLogger.sendEventLog("click_noti_category_$category")
                activity.intent.removeExtra("noti_category")
                val localContent = LocalContent(
                    subjectCode = notiCategory.subjectCode,
                    categoryCode = category,
                    contentIndex = null,
                    content = notiContent
                )
                val contentTab = ScreenItem(category = notiCategory, contentData = localContent)
                contents.add(0, contentTab)
            }
            activity.intent.removeExtra("noti_content")
        }


        // Emptiness is judged after the notification tab is added, so an empty incoming list with
        // a tab still counts as non-empty.
        activity. emptySet(contents.isEmpty())

        if (contents.isNotEmpty()) {
            val adapter = activity. pagerAdapter
            val oldData = adapter.asyncListDiffer.currentList.toMutableList()

            val originalSize = oldData.size
            // Example: three current items, plus a tab and two incoming items, give six items,
            // with the tab at index 3.
            oldData.addAll(contents)
            CLog.i("JDI_38","origin : $originalSize, new : ${screenItems.size}")
            activity.pagerAdapter.submitList(oldData)
        }
    }
}
