/*
 * Records a search query by inserting a new SearchQueryEntity, stamped with the current time,
 * through the holder's database DAO.
 */
package lib.page.core

import java.util.Date
import kotlinx.coroutines.CoroutineScope as WorkScope

class InsertSearchQueryAction(
    val holder: AffirmationUserRepository,
    val query: String
) {
    suspend fun invoke(scope: WorkScope) {
        holder.database.dao.insert(SearchQueryEntity(0, query, Date()))
    }
}
