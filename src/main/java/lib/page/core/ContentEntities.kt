package lib.page.core

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Content-database rows (AffirmationDB) beside Category, Content and Item_Index.
 * A Subject explains one subject code: 1 affirmations, 2 quotes (Category.subjectCode points here);
 * type is the subject's tab kind on the search screen (0 all, 1 affirmations, 2 quotes, other: own list).
 */
@Entity
data class Subject(
    @PrimaryKey val id: Int,
    val type: Int?,
    val title: String?,
    val explain: String?,
    val how1: String?,
    val how2: String?,
    val how3: String?,
    val who1: String?,
    val who2: String?,
    val who3: String?,
    val what: String?,
)

/** Sample photos shown by index (BindingAdapters.bindPhotoSample); the list is stored through Converters. */
@Entity
data class PhotoSample(
    @PrimaryKey val id: Int,
    val photoUrls: List<String>?,
)

/** A named wallpaper image of the content database. */
@Entity
data class Gallery(
    @PrimaryKey val id: Int,
    val name: String?,
    val url: String?,
)
