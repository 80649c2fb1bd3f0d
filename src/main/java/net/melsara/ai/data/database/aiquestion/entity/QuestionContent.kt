/*
 * Room entity for one row of AI_QUESTION_CONTENT: a question with three content texts, three
 * affirmations, three quotes, a group id and three related-question strings, keyed by item_id.
 */
package net.melsara.ai.data.database.aiquestion.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Property id maps to column item_id and styleGroup to group_id; enable is a Boolean, stored by
 * Room as INTEGER, unlike the Int enable in QuestionCategory.
 */
@Entity(tableName = "AI_QUESTION_CONTENT")
data class QuestionContent(
    @PrimaryKey
    @ColumnInfo(name = "item_id")
    val id: Int? = 0,
    val question: String? = "",
    val content1: String? = "",
    val content2: String? = "",
    val content3: String? = "",
    val affirmation1: String? = "",
    val affirmation2: String? = "",
    val affirmation3: String? = "",
    val quote1: String? = "",
    val quote2: String? = "",
    val quote3: String? = "",
    @ColumnInfo(name = "group_id")
    val styleGroup: Int? = 0,
    @ColumnInfo(name = "relevant_question1")
    val relevantQuestion1: String? = "",
    @ColumnInfo(name = "relevant_question2")
    val relevantQuestion2: String? = "",
    @ColumnInfo(name = "relevant_question3")
    val relevantQuestion3: String? = "",
    val enable: Boolean? = true
)
