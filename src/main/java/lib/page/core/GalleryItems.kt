package lib.page.core

/** An album (MediaStore bucket) of the gallery picker; id 0 stands for every photo. */
data class AlbumItem(
    val id: Long,
    val name: String,
    val count: Int,
)

/** A photo ticked in the gallery picker, by its content URI. */
data class SelectedGallery(val uri: String)
