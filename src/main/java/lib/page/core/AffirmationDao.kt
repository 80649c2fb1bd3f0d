package lib.page.core

import androidx.room.Dao
import androidx.room.Query

/** Queries on the content database (AffirmationDB). Subject codes: 1 affirmations, 2 quotes. */
@Dao
abstract class AffirmationDao {
    @Query("SELECT COUNT(*) FROM Category WHERE subjectCode = :subjectCode AND enable = 1")
    abstract fun countCategories(subjectCode: Int): Int

    /** Enabled quote categories; 0 hides the quote sections of the explain and edit screens. */
    fun getQuoteCount(): Int = countCategories(SUBJECT_QUOTE)

    @Query("SELECT * FROM Subject WHERE id = :subjectCode")
    abstract fun getSubject(subjectCode: Int): Subject?

    companion object {
        const val SUBJECT_AFFIRMATION = 1
        const val SUBJECT_QUOTE = 2
    }
}
