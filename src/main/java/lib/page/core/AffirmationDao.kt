package lib.page.core

import androidx.room.Dao
import androidx.room.Query
import net.melsara.room.model.Category
import net.melsara.room.model.Content

/** Queries on the content database (AffirmationDB). Subject codes: 1 affirmations, 2 quotes. */
@Dao
abstract class AffirmationDao {
    @Query("SELECT COUNT(*) FROM Category WHERE subjectCode = :subjectCode AND enable = 1")
    abstract fun countCategories(subjectCode: Int): Int

    /** Enabled quote categories; 0 hides the quote sections of the explain and edit screens. */
    fun getQuoteCount(): Int = countCategories(SUBJECT_QUOTE)

    @Query("SELECT * FROM Subject WHERE id = :subjectCode")
    abstract fun getSubject(subjectCode: Int): Subject?

    /** Enabled categories in screen order. */
    @Query("SELECT * FROM Category WHERE enable = 1 ORDER BY subjectCode, categoryIndex")
    abstract fun getCategories(): List<Category>

    /** A category's items in their order (item_id is the content id). */
    @Query("SELECT * FROM Item_Index WHERE category_code = :categoryCode ORDER BY content_index")
    abstract fun getItemIndexes(categoryCode: Int): List<ItemIndex>

    @Query("SELECT * FROM Content WHERE contentId IN (:ids) AND enable = 1")
    abstract fun getContents(ids: List<Int>): List<Content>

    companion object {
        const val SUBJECT_AFFIRMATION = 1
        const val SUBJECT_QUOTE = 2
    }

    /** Enabled content of a subject (0 all) whose text holds the query, with its category and subject, one page (search screen; limit -1 all). */
    @Query("SELECT c.contentId AS id, c.mainContent AS content, c.subContent1 AS subContent, c.image1 AS image, k.categoryCode AS category, k.categoryName AS categoryName, k.subjectCode AS subjectCode FROM Content c INNER JOIN Item_Index i ON i.item_id = c.contentId INNER JOIN Category k ON k.categoryCode = i.category_code WHERE c.enable = 1 AND k.enable = 1 AND (:subject = 0 OR k.subjectCode = :subject) AND (c.mainContent LIKE '%' || :query || '%' OR c.subContent1 LIKE '%' || :query || '%') ORDER BY k.subjectCode, k.categoryIndex, i.content_index LIMIT :limit OFFSET :offset")
    abstract fun searchContent(query: String, subject: Int, limit: Int, offset: Int): List<SearchContentRow>
}

/** A content row found by AffirmationDao.searchContent. */
data class SearchContentRow(
    val id: Int,
    val content: String?,
    val subContent: String?,
    val image: String?,
    val category: Int,
    val categoryName: String?,
    val subjectCode: Int?,
)
