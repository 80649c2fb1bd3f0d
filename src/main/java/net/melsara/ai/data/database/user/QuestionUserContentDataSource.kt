package net.melsara.ai.data.database.user

import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import net.melsara.ai.data.database.user.entity.QuestionUserContent

/** The user's asked questions and their answers (QuestionUser.db). */
class QuestionUserContentDataSource(private val dao: UserAiQuestionDao) {
    fun getOneById(id: Int): Flow<QuestionUserContent> = dao.getOneById(id)

    suspend fun getCount(): Int = dao.getContentCount()

    fun getAllPaged(): PagingSource<Int, QuestionUserContent> = dao.getAllPaged()

    suspend fun delete(row: QuestionUserContent): Int = dao.delete(arrayOf(row))

    suspend fun deleteAll(): Int = dao.deleteAll()

    /** Inserts a new row (id 0) or replaces the row of the same id; returns the row as stored. */
    suspend fun save(data: QuestionUserContent): QuestionUserContent =
        if (data.id == 0) dao.insert(data) else data.also { dao.insertNewData(it) }

    /** Keeps the stored evaluate or opinion where the new one is null. */
    suspend fun saveEvaluate(id: Int, evaluate: Int?, opinion: String?): QuestionUserContent {
        val row = dao.getOneById(id).first()
        return save(row.copy(evaluate = evaluate ?: row.evaluate, opinion = opinion ?: row.opinion))
    }
}
