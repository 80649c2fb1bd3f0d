package lib.page.core

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/** The user's background photos (gallery database). */
@Dao
interface GalleryDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(entity: GalleryEntity)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertAll(entities: List<GalleryEntity>)

    /** The photo the main screen shows: one of the picked photos, a new draw each time; null when none is saved. */
    @Query("SELECT * FROM gallery ORDER BY RANDOM() LIMIT 1")
    fun getSelectedImage(): GalleryEntity?

    /** A page of the saved photos, newest first, as the background editor lists them. */
    @Query("SELECT * FROM gallery ORDER BY id DESC LIMIT :limit OFFSET :offset")
    fun getImages(offset: Int, limit: Int): List<GalleryEntity>

    @Query("DELETE FROM gallery")
    fun deleteAll()
}
