package lib.page.core.gallery

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.insertHeaderItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import lib.page.core.AlbumItem
import lib.page.core.AppContextHolder
import lib.page.core.GalleryEntity
import lib.page.core.R

/**
 * The device's photos (MediaStore, newest first, optionally one album) and the photos the user
 * saved as backgrounds (gallery database). Calls block; callers run them off the main thread.
 */
class GalleryRepository {

    /** Content URIs of up to [size] device photos from position [start]; [bucketId] null means every album. */
    fun loadImages(context: Context, bucketId: Long?, start: Int, size: Int): List<String> {
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID)
        val selection = bucketId?.let { "${MediaStore.Images.ImageColumns.BUCKET_ID}=?" }
        val args = bucketId?.let { arrayOf(it.toString()) }
        val cursor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val extras = Bundle().apply {
                putInt(ContentResolver.QUERY_ARG_OFFSET, start)
                putInt(ContentResolver.QUERY_ARG_LIMIT, size)
                putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaStore.Images.Media.DATE_MODIFIED))
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                selection?.let { putString(ContentResolver.QUERY_ARG_SQL_SELECTION, it) }
                args?.let { putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, it) }
            }
            context.contentResolver.query(collection, projection, extras, null)
        } else {
            context.contentResolver.query(
                collection, projection, selection, args,
                "${MediaStore.Images.ImageColumns.DATE_ADDED} DESC LIMIT $size OFFSET $start"
            )
        }
        val uris = mutableListOf<String>()
        cursor?.use {
            val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            while (it.moveToNext()) {
                uris.add(ContentUris.withAppendedId(collection, it.getLong(idColumn)).toString())
            }
        }
        return uris
    }

    /** The albums that hold photos, by name, after an "all photos" entry with id 0 and the total. */
    fun queryAlbums(context: Context): List<AlbumItem> = loadAlbums(context.contentResolver, context.getString(R.string.str_all_photos))

    /** The albums as queryAlbums gives them, read through [resolver] (the sheet picker's form). */
    fun loadAlbums(
        resolver: ContentResolver,
        allPhotos: String = AppContextHolder.getAppContext().getString(R.string.str_all_photos)
    ): List<AlbumItem> {
        val projection = arrayOf(
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
        )
        val counts = linkedMapOf<Long, Pair<String, Int>>()
        var total = 0
        resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null)?.use {
            val idColumn = it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID)
            val nameColumn = it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
            while (it.moveToNext()) {
                val id = it.getLong(idColumn)
                val album = counts[id]
                counts[id] = (album?.first ?: it.getString(nameColumn).orEmpty()) to (album?.second ?: 0) + 1
                total++
            }
        }
        val albums = counts.map { (id, album) -> AlbumItem(id, album.first, album.second) }.sortedBy { it.name }
        return listOf(AlbumItem(0, allPhotos, total)) + albums
    }

    /**
     * The sheet picker's photos of an album (null: all), paged as in the picker activity and reloaded when
     * the media change (observed on [handler]), after a "camera" tile.
     */
    fun observeImages(resolver: ContentResolver, bucketId: Long?, handler: Handler): Flow<PagingData<String>> {
        val context = object : ContextWrapper(AppContextHolder.getAppContext()) {
            override fun getContentResolver(): ContentResolver = resolver
        }
        return Pager(PagingConfig(pageSize = 60, enablePlaceholders = true)) { ImagePagingSource(context, handler, this, bucketId) }
            .flow.map { it.insertHeaderItem(item = "camera") }
    }

    /** The newest photo of an album (id 0: of all photos) as a content URI, or "" when it has none. */
    fun queryFirstPhoto(context: Context, albumId: Long): String =
        loadImages(context, albumId.takeIf { it != 0L }, 0, 1).firstOrNull().orEmpty()

    /** A page of the saved background photos, newest first. */
    fun getSavedImages(offset: Int, limit: Int): List<GalleryEntity> =
        GalleryDatabase.getInstance().galleryDao().getImages(offset, limit)

    /** Deletes every saved background photo (the photos on the device stay). */
    fun removeAll() {
        GalleryDatabase.getInstance().galleryDao().deleteAll()
    }
}
