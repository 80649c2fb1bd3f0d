package net.melsara.ai.data.database.aiquestion

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import net.melsara.ai.data.database.aiquestion.entity.Style
import net.melsara.ai.data.model.QuestionContentWithStyle

/** Read-only queries on the AI question database (styles and the popular questions of each style). */
@Dao
interface AiQuestionDao {
    @Query("SELECT * FROM AI_STYLE WHERE enable = 1 ORDER BY style_code")
    fun getAllStyles(): Flow<List<Style>>

    /** The enabled questions that AI_QUESTION_INDEX files under a style, in their index order. */
    @Query("$WITH_STYLE ORDER BY i.content_index, c.item_id")
    fun getAllByStyle(styleCode: Int): Flow<List<QuestionContentWithStyle>>

    @Query("$WITH_STYLE ORDER BY RANDOM() LIMIT :limit")
    suspend fun getRandomByStyle(styleCode: Int, limit: Int): List<QuestionContentWithStyle>

    companion object {
        const val WITH_STYLE = """
            SELECT c.item_id AS id, c.question, c.content1, c.content2, c.content3,
                c.affirmation1, c.affirmation2, c.affirmation3, c.quote1, c.quote2, c.quote3,
                c.relevant_question1 AS relevantQuestion1, c.relevant_question2 AS relevantQuestion2,
                c.relevant_question3 AS relevantQuestion3, c.enable, i.style_code AS styleCode
            FROM AI_QUESTION_CONTENT c JOIN AI_QUESTION_INDEX i ON i.item_id = c.item_id
            WHERE i.style_code = :styleCode AND c.enable = 1
        """
    }
}
