package lib.page.core

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import net.melsara.room.userModel.History

/** Queries on the user database (AffirmationUserDB). */
@Dao
abstract class UserDao {
    @Insert
    abstract fun insertContent(row: MyContentEntity): Long

    @Update
    abstract fun updateContent(row: MyContentEntity): Int

    @Query("SELECT * FROM MyContent WHERE id = :id")
    abstract fun findById(id: Int): MyContentEntity?

    @Query("SELECT COUNT(*) FROM MyContent WHERE category_code = :categoryCode")
    abstract fun countByCategory(categoryCode: Int): Int

    /** Own rows of a category holding exactly this main text (the AI screen's saved-sentence check). */
    @Query("SELECT COUNT(*) FROM MyContent WHERE category_code = :categoryCode AND main_content = :mainContent")
    abstract fun countByMainContent(categoryCode: Int, mainContent: String): Int

    fun getMyQuoteCount(): Int = countByCategory(CATEGORY_MY_QUOTE)

    fun getMyContentCount(): Int = countByCategory(CATEGORY_MY_CONTENT)

    @Insert
    abstract fun insert(query: SearchQueryEntity): Long

    /** Items seen (one History row each) since the given time in ms. */
    @Query("SELECT COUNT(*) FROM History WHERE reg_date >= :since")
    abstract fun countHistorySince(since: Long): Int

    /** Favourite items of a subject (1 affirmations, 2 quotes), for the category screen's counts. */
    @Query("SELECT COUNT(*) FROM PROPERTY WHERE favorite = 1 AND subject_code = :subjectCode")
    abstract fun countFavorites(subjectCode: Int): Long

    @Query("SELECT * FROM MyContent WHERE is_favorite = 1")
    abstract fun getFavoriteMyContents(): List<MyContentEntity>

    /** Favourite and dismiss state of one item (id = content id). */
    @Query("SELECT * FROM PROPERTY WHERE id = :id")
    abstract fun getProperty(id: Int): Favorite?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveProperty(property: Favorite)

    @Query("SELECT id FROM PROPERTY WHERE isVisible = 0")
    abstract fun getDismissedIds(): List<Int>

    @Query("SELECT * FROM Bookmark WHERE id = :categoryCode")
    abstract fun getBookmark(categoryCode: Int): Bookmark?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun saveBookmark(bookmark: Bookmark)

    @Insert
    abstract fun insertHistory(history: History): Long

    // Own-list screen: own rows, favourite and hidden items, reading history.
    @Query("SELECT * FROM MyContent ORDER BY reg_date DESC")
    abstract fun getMyContents(): List<MyContentEntity>

    @Delete
    abstract fun deleteContent(row: MyContentEntity): Int

    @Query("SELECT * FROM PROPERTY WHERE favorite = 1 ORDER BY date DESC")
    abstract fun getFavoriteProperties(): List<Favorite>

    @Query("SELECT * FROM PROPERTY WHERE isVisible = 0 ORDER BY date DESC")
    abstract fun getDismissedProperties(): List<Favorite>

    @Delete
    abstract fun deleteProperty(property: Favorite): Int

    @Query("SELECT * FROM History WHERE reg_date >= :since ORDER BY reg_date DESC")
    abstract fun getHistoriesSince(since: Long): List<History>

    /** The item last shown on the main screen (the service notification shows it). */
    @Query("SELECT * FROM History ORDER BY id DESC LIMIT 1")
    abstract fun getLastHistory(): History?

    companion object {
        /** Category codes of the user's own affirmations and quotes (as the item views read them). */
        const val CATEGORY_MY_CONTENT = 1001
        const val CATEGORY_MY_QUOTE = 1003
    }

    // Search screen: own rows holding the query, their saved state, the search words.
    // Search tab of a row: 1 own affirmations, 2 own quotes, 3 the rest; tab 0 takes all. One page (limit -1 all).
    @Query("SELECT * FROM MyContent WHERE (main_content LIKE '%' || :query || '%' OR sub_content1 LIKE '%' || :query || '%') AND (:tab = 0 OR :tab = CASE category_code WHEN $CATEGORY_MY_CONTENT THEN 1 WHEN $CATEGORY_MY_QUOTE THEN 2 ELSE 3 END) ORDER BY reg_date DESC LIMIT :limit OFFSET :offset")
    abstract fun searchMyContent(query: String, tab: Int, limit: Int, offset: Int): List<MyContentEntity>

    /** Each word once, the latest searched first. */
    @Query("SELECT MAX(history_id) AS history_id, history_word FROM SEARCH_HISTORY GROUP BY history_word ORDER BY history_id DESC LIMIT :limit")
    abstract fun getSearchHistories(limit: Int): List<SearchHistory>

    @Query("DELETE FROM SEARCH_HISTORY WHERE history_word = :word")
    abstract fun deleteSearchWord(word: String): Int

    @Query("DELETE FROM SEARCH_HISTORY")
    abstract fun deleteSearchHistories(): Int
}
