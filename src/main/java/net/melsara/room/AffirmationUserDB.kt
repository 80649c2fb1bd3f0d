/*
 * Declares the Room database for per-user tables, such as the profile, memos, alarms, favorites,
 * notes, history, bookmarks and saved searches. It is kept in its own file with its own version,
 * and shares the converter class with the content database.
 */
package net.melsara.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import lib.page.core.Alarm
import lib.page.core.Bookmark
import lib.page.core.Converters
import lib.page.core.Favorite
import lib.page.core.Memo
import lib.page.core.MyContentEntity
import lib.page.core.Note
import lib.page.core.RandomItem
import lib.page.core.SearchQueryEntity
import lib.page.core.UserDao
import lib.page.core.UserProfile
import net.melsara.room.userModel.History

@Database(
    entities = [
        UserProfile::class,
        Memo::class,
        Alarm::class,
        Favorite::class,
        Note::class,
        History::class,
        Bookmark::class,
        RandomItem::class,
        MyContentEntity::class,
        SearchQueryEntity::class
    ],
    version = AffirmationUserDB.VERSION,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AffirmationUserDB : RoomDatabase() {

    /**
     * Room generates the implementation. The property's JVM getter is already getDao, which is why
     * the function below is renamed to daoOf for JVM callers.
     */
    abstract val dao: UserDao

    /** The form some repositories' callers use. */
    @JvmName("daoOf")
    fun getDao(): UserDao = dao

    companion object {
        /**
         * This is versioned apart from AffirmationDB.VERSION. Room checks it against the version
         * stored in affirmation_user.db and it must rise when any listed entity's columns change.
         */
        internal const val VERSION = 6
        const val NAME = "affirmation_user.db"
    }

}
