package lib.page.core

/** One image of an own entry, by its address (a content URI or a URL): the editor's picked images and the list rows' images. */
data class GalleryItem(val dataString: String) {
    /** The name the list rows read the address by. */
    val url: String get() = dataString
}

/** The list rows' name for the same image. */
typealias GalleryImage = GalleryItem

/** The editor's gallery adapter names its items ListItem (ItemEditGalleryLayoutProvider). */
typealias ListItem = GalleryItem
