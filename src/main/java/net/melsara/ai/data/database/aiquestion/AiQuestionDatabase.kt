/*
 * Declares the Room database behind AiQuestionDao, with four entity tables at schema version 1 and
 * no exported schema. AiDataSourceModule opens it under NAME and seeds it from SEED_ASSET.
 */
package net.melsara.ai.data.database.aiquestion

import androidx.room.Database
import androidx.room.RoomDatabase
import net.melsara.ai.data.database.aiquestion.entity.QuestionCategory
import net.melsara.ai.data.database.aiquestion.entity.QuestionContent
import net.melsara.ai.data.database.aiquestion.entity.QuestionIndex
import net.melsara.ai.data.database.aiquestion.entity.Style

/** The counsellor styles and popular questions; it ships with the app (seeded from SEED_ASSET). */
@Database(
    entities = [QuestionContent::class, QuestionIndex::class, QuestionCategory::class, Style::class],
    version = 1,
    exportSchema = false
)
abstract class AiQuestionDatabase : RoomDatabase() {
    /**
     * Room generates this accessor, and both AiQuestion data sources are built on the DAO it
     * returns.
     */
    abstract val dao: AiQuestionDao

    companion object {
        const val NAME = "AiQuestion.db"
        const val SEED_ASSET = "ai_question_content.sql"
    }
}
