/*
 * Declares the Room database for content: categories, content rows and the other listed core
 * tables. All of them share one converter set and one DAO that Room implements.
 */
package net.melsara.room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import lib.page.core.AffirmationDao
import lib.page.core.Converters
import lib.page.core.Gallery
import lib.page.core.ItemIndex
import lib.page.core.PhotoSample
import lib.page.core.Subject
import net.melsara.room.model.Category
import net.melsara.room.model.Content

@Database(
    entities = [
        Category::class,
        Content::class,
        PhotoSample::class,
        Gallery::class,
        Subject::class,
        ItemIndex::class
    ],
    version = AffirmationDB.VERSION,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class AffirmationDB : RoomDatabase() {
    abstract val dao: AffirmationDao

    /** The form some repositories' callers use. */
    @JvmName("daoOf")
    fun getDao(): AffirmationDao = dao

    companion object {
        /**
         * Room compares this with the version stored in the database file when it opens. It must
         * be raised whenever a listed entity's columns change.
         */
        internal const val VERSION = 30
        const val NAME = "affirmation.db"
        /** Rows the content database is created with (assets). */
        const val SEED_ASSET = "affirmation_content.sql"
    }
}
