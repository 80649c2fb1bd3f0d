package lib.page.core

import android.content.Context
import android.widget.TextView

/** The name of a category the user owns (an item with no category row). */
fun ownCategoryNameRes(categoryCode: Int): Int = when (categoryCode) {
    UserDao.CATEGORY_MY_CONTENT -> R.string.category_mycontent
    UserDao.CATEGORY_MY_QUOTE -> R.string.category_mycontent_quote
    1004 -> R.string.goal
    1005 -> R.string.todo
    1006 -> R.string.idea
    1007 -> R.string.thank_diary
    else -> R.string.myList
}

/** Sets the tag to the name of a category the user owns. */
fun TextView.setCategoryName(categoryCode: Int, context: Context) {
    text = context.getString(ownCategoryNameRes(categoryCode))
}
