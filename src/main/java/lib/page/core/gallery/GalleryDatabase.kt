package lib.page.core.gallery

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import lib.page.core.AppContextHolder
import lib.page.core.GalleryDao
import lib.page.core.GalleryEntity

/** The photos the user picked as backgrounds; one instance for the process, opened on first use. */
@Database(entities = [GalleryEntity::class], version = 1, exportSchema = false)
abstract class GalleryDatabase : RoomDatabase() {
    abstract fun galleryDao(): GalleryDao

    companion object {
        const val NAME = "gallery.db"

        @Volatile
        private var database: GalleryDatabase? = null

        @JvmStatic
        fun getInstance(context: Context = AppContextHolder.getAppContext()): GalleryDatabase =
            database ?: synchronized(this) {
                database ?: Room.databaseBuilder(
                    context.applicationContext, GalleryDatabase::class.java, NAME
                ).build().also { database = it }
            }

        /** The gallery picker's name for [getInstance]. */
        @JvmStatic
        fun instance(): GalleryDatabase = getInstance()
    }
}
