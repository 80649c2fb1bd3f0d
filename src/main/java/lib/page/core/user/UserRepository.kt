package lib.page.core.user

import androidx.room.Dao
import androidx.room.Database
import androidx.room.Query
import androidx.room.Room
import androidx.room.RoomDatabase
import lib.page.core.AppContextHolder
import lib.page.core.UserContent
import lib.page.core.UserContentDaoImpl

/** The database of the user's own content (the UserContent table). */
@Database(entities = [UserContent::class], version = 1, exportSchema = false)
abstract class UserContentDatabase : RoomDatabase() {
    abstract fun latest(): LatestUserContentDao
}

@Dao
interface LatestUserContentDao {
    @Query("SELECT * FROM UserContent WHERE use = 1 ORDER BY date DESC, id DESC LIMIT 1")
    fun getLatest(): UserContent?
}

/**
 * The activities' shared access to the user's content. The database opens on first use and again
 * after closeDatabase, so an activity that closes it on destroy leaves the others working.
 */
class UserRepository {
    private var database: UserContentDatabase? = null

    private fun db(): UserContentDatabase = database ?: Room.databaseBuilder(
        AppContextHolder.getAppContext(), UserContentDatabase::class.java, DB_NAME
    ).build().also { database = it }

    /** A random content the user keeps in use, as the memo shown with ads. */
    fun getUserContent(): UserContent? = UserContentDaoImpl(db()).getRandomWithContent()

    fun getLatestUserContent(): UserContent? = db().latest().getLatest()

    fun closeDatabase() {
        database?.close()
        database = null
    }

    companion object {
        const val DB_NAME = "user_content.db"
        var instance: UserRepository? = null
    }
}
