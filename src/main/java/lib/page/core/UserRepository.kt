package lib.page.core

import javax.inject.Inject
import javax.inject.Singleton
import net.melsara.room.AffirmationUserDB

/** The user's own data (AffirmationUserDB): own list, search history, favourites, history. */
@Singleton
class UserRepository @Inject constructor(val database: AffirmationUserDB) {
    fun getCountByCategory(categoryCode: Int): Int = database.dao.countByCategory(categoryCode)
}

/** Names the worker and the search action use for the same repository. */
typealias ContentRepository = UserRepository
typealias AffirmationUserRepository = UserRepository
