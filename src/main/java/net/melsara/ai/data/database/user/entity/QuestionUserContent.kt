package net.melsara.ai.data.database.user.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * One asked question and its streamed answer (QuestionUser.db). groupId ties follow-ups together;
 * evaluate (1..3) and opinion hold the user's rating of the answer.
 */
@Serializable
@Entity(tableName = "QuestionUserContent")
data class QuestionUserContent(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val groupId: Int = 0,
    val question: String = "",
    val content1: String = "",
    val content2: String = "",
    val content3: String = "",
    val affirmation1: String = "",
    val affirmation2: String = "",
    val affirmation3: String = "",
    val quote1: String = "",
    val quote2: String = "",
    val quote3: String = "",
    val relevantQuestion1: String = "",
    val relevantQuestion2: String = "",
    val relevantQuestion3: String = "",
    val counselorId: Int = 0,
    val contentId: Int = 0,
    val connectionId: Int? = null,
    val dataEnable: Boolean = true,
    val evaluate: Int? = null,
    val opinion: String? = null
) {
    /** Row shown with its delete mark in the history list; not stored. */
    @Ignore
    var isEditMode: Boolean? = null
}
