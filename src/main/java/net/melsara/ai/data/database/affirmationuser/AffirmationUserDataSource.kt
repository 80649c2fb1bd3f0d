/*
 * Writes and checks the user's own sentences through UserDao, moving each database call onto the
 * IO dispatcher so callers may suspend from the main thread.
 */
package net.melsara.ai.data.database.affirmationuser

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lib.page.core.MyContentEntity
import lib.page.core.UserDao

/** The user's own list (MyContent in AffirmationUserDB), where AI-suggested sentences are saved. */
class AffirmationUserDataSource(private val dao: UserDao) {
    /**
     * Stamps the row with the current time and returns whatever insertContent gives back.
     */
    suspend fun insertMyContent(categoryCode: Int, mainContent: String, subContent: String?): Long =
        withContext(Dispatchers.IO) {
            dao.insertContent(
                MyContentEntity(
                    enterDate = System.currentTimeMillis(),
                    category = categoryCode,
                    explain = mainContent,
                    quoteData = subContent
                )
            )
        }

    /**
     * Matches on category and main text; any count above zero means the sentence is already saved,
     * so checkMyContents marks it ALREADY.
     */
    suspend fun hasMyContent(categoryCode: Int, mainContent: String): Boolean =
        withContext(Dispatchers.IO) { dao.countByMainContent(categoryCode, mainContent) > 0 }
}
