package net.melsara.ai.data.database.aiquestion.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * スタイルテーブルのエンティティ
 */
@Entity(tableName = "AI_STYLE")
data class Style(
    @PrimaryKey
    @ColumnInfo(name = "style_code")
    val styleCode: Int? = 0,
    @ColumnInfo(name = "style_name")
    val styleName: String?,
    val ver: Int?,
    val enable: Boolean?
)
