package lib.page.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

/*
 * User-database rows (AffirmationUserDB). Tables and columns are those that version 2 holds and
 * net.melsara.hilt.Migration2to3..UserDatabaseMigration5to6 turn into version 6.
 */

@Entity
data class UserProfile(
    @PrimaryKey val id: Int,
    val name: String?,
)

@Entity
data class Memo(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val text: String?,
    val date: Long,
)

@Entity
data class Alarm(
    @PrimaryKey val id: Int,
    val time: String?,
    val enabled: Boolean?,
)

@Entity
data class Note(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val item_id: Int,
    val category_code: Int?,
    val text: String?,
    val reg_date: Long,
)

/** Favourite and dismiss state of one item; Migration2to3 moved these rows from FAVORITE to PROPERTY. */
@Entity(tableName = "PROPERTY")
data class Favorite(
    @PrimaryKey val id: Int,
    var favorite: Boolean?,
    var isVisible: Boolean?,
    val index: Int?,
    var date: Long?,
    val subject_code: Int,
    val category_code: Int?,
) : Serializable {
    /** The name the bookmark state reads [favorite] by; not a column (Room ignores its accessors). */
    var isFavorite: Boolean?
        @Ignore get() = favorite
        @JvmName("writeIsFavorite") set(value) { favorite = value }

    /** A history item's new state (the list and popup): [dismiss] is [isVisible], [sortOrder] the subject code. */
    @Ignore
    constructor(id: Int, favorite: Boolean?, dismiss: Boolean?, index: Int? = null, date: Long? = null, sortOrder: Int) :
        this(id, favorite, dismiss, index, date, sortOrder, net.melsara.category.CategoryViewModel.favoriteCategoryCode(sortOrder))

    /** The names the own-list screen, its rows and its popup read these columns by. */
    var dismiss: Boolean?
        get() = isVisible
        set(value) { isVisible = value }
    val isShown: Boolean? get() = isVisible
    val timestamp: Long? get() = date
    val categoryCode: Int? get() = category_code
    val type: Int get() = subject_code
    val tagType: Int get() = subject_code
    val contentType: Int get() = subject_code
}

/** The property type the item models carry (AffirmationItem.property). */
typealias am3 = Favorite

/** The own-list screen's name for the same row. */
typealias AffirmationProperty = Favorite

/** Last item seen in a category (id = category code). */
@Entity
data class Bookmark(
    @PrimaryKey val id: Int,
    val item_index: Int?,
    val random_index: Int,
)

/** One slot of a category's shuffled order. */
@Entity
data class RandomItem(
    @PrimaryKey(autoGenerate = true) val index: Int,
    val item_id: Int,
    val subject_code: Int?,
    val category_code: Int?,
    val item_index: Int?,
)

/** An entry of the user's own list (goal, to-do, idea, thanks, own affirmation, own quote with its source). */
@Entity(tableName = "MyContent")
data class MyContentEntity(
    @ColumnInfo(name = "reg_date") var enterDate: Long,
    @ColumnInfo(name = "category_code") var category: Int,
    @ColumnInfo(name = "main_content") var explain: String?,
    @ColumnInfo(name = "sub_content1") var quoteData: String? = null,
    @ColumnInfo(name = "image1") var img1: String? = null,
    @ColumnInfo(name = "image2") var img2: String? = null,
    @ColumnInfo(name = "image3") var img3: String? = null,
    @ColumnInfo(name = "image4") var img4: String? = null,
    @ColumnInfo(name = "image5") var img5: String? = null,
    @ColumnInfo(name = "is_dismiss") var isDismiss: Boolean? = false,
    @ColumnInfo(name = "is_favorite") var isFavorite: Boolean? = false,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") var databaseId: Long = 0,
) : Serializable {
    /** The names the own-list rows and popup read these columns by (the editor uses the ones above). */
    val categoryCode: Int get() = category
    val regDate: Long get() = enterDate
    val mainContent: String? get() = explain
    val text: String? get() = explain
    val subContent1: String? get() = quoteData
    val source: String? get() = quoteData
    val image1: String? get() = img1
    val image2: String? get() = img2
    val image3: String? get() = img3
    val image4: String? get() = img4
    val image5: String? get() = img5
}

/** The my-content type the item models carry (AffirmationItem.myContent). */
typealias r73 = MyContentEntity

/** The edit screen's name for a MyContent row. */
typealias ContentRow = MyContentEntity

@Entity(tableName = "SEARCH_HISTORY")
data class SearchQueryEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "history_id") val id: Long,
    @ColumnInfo(name = "history_word") val word: String,
    @ColumnInfo(name = "history_save_date") val saveDate: Date,
)
