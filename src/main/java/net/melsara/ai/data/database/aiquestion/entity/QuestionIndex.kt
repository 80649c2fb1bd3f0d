/*
 * Room entity whose rows link a content item_id and its content_index to a category_code and a
 * style_code.
 */
package net.melsara.ai.data.database.aiquestion.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The primary key is its own id, not item_id, so one content item can appear in several index
 * rows.
 */
@Entity(tableName = "AI_QUESTION_INDEX")
data class QuestionIndex(
    @PrimaryKey
    val id: Int? = 0,
    @ColumnInfo(name = "item_id")
    val itemId: Int?,
    @ColumnInfo(name = "content_index")
    val contentIndex: Int?,
    @ColumnInfo(name = "category_code")
    val categoryCode: Int?,
    @ColumnInfo(name = "style_code")
    val styleCode: Int?,
)
