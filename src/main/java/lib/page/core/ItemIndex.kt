/*
 * Room entity for table Item_Index keyed by id; each of the three other integer columns may be
 * null.
 */
package lib.page.core

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "Item_Index")
data class ItemIndex(
    @PrimaryKey val id: Int,
    val item_id:Int?,
    val content_index:Int?,
    val category_code:Int?,
)
