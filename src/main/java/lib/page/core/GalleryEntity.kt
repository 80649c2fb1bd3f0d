package lib.page.core

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One photo the user picked from the device gallery as a background (gallery database). The
 * content URI is stored once; picking the same photo again keeps the first row.
 */
@Entity(tableName = "gallery", indices = [Index(value = ["uri"], unique = true)])
data class GalleryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val uri: String,
) {
    /** The URI under the name the main screen and the background editor load it by. */
    val path: String get() = uri

    /** The URI under the name the wallpaper loader shows it by. */
    val imageUrl: String get() = uri
}
