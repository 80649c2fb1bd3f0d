package lib.page.core

import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import androidx.room.ColumnInfo

/**
 * One row of the search result list. typePosition picks the row's tag look: subject code 1
 * (affirmation) or 2 (quote) for shipped content, the MyContent category code (1001, 1003,
 * 1004-1007) for the user's own rows; kind is the subject the row is counted under.
 * Own rows carry a negative id (minus their MyContent id), so ids never collide with content ids.
 */
data class SearchResultItem(
    val id: Long,
    val typePosition: Int,
    val kind: Int,
    val targetPoint: String?,
    val quoteUserContent: String?,
    val authorContent: String?,
    val bookPicture: String?,
)

/** The popup's view of a result row (SearchContentDialog); userData is its saved state. */
data class SearchContent(
    val id: Long,
    val content: String?,
    val title: String?,
    val subContent: String?,
    val category: Int,
    val image: String?,
    val userData: SearchUserData?,
)

/** Favourite and shown state of one result; contentType is its subject (1 affirmation, 2 quote, 3 own list). */
data class SearchUserData(
    val contentType: Int,
    var isFavorite: Boolean?,
    var isShown: Boolean?,
)

/** A saved search word (latest row of that word in SEARCH_HISTORY). */
data class SearchHistory(
    @ColumnInfo(name = "history_id") val id: Long,
    @ColumnInfo(name = "history_word") val word: String,
)

/** Number of results of the current query under one subject tab; count is null once reset. */
data class SubjectCount(
    val subjectId: Int,
    val type: Int?,
    var count: Int?,
)

/**
 * Marks every case-insensitive occurrence of keyword in text with the background colour.
 * A null text gives "", an empty keyword marks nothing.
 */
fun highlightText(color: Int, text: String?, keyword: String): CharSequence {
    val spannable = SpannableString(text ?: "")
    if (keyword.isEmpty()) return spannable
    var start = spannable.indexOf(keyword, 0, true)
    while (start >= 0) {
        val end = start + keyword.length
        spannable.setSpan(BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = spannable.indexOf(keyword, end, true)
    }
    return spannable
}
