/*
 * Turns the DAO's flow of enabled AI_STYLE rows into TypedStyle lists, mapping a null code to 0
 * (the warm counsellor in TypedStyle.of) and a null name to an empty string.
 */
package net.melsara.ai.data.database.aiquestion

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import net.melsara.ai.data.model.TypedStyle

/** The enabled counsellor styles (AI_STYLE rows) as TypedStyle. */
class AiStyleDataSource(private val dao: AiQuestionDao) {
    fun getAllStyles(): Flow<List<TypedStyle>> = dao.getAllStyles().map { styles ->
        styles.map { TypedStyle.of(it.styleCode ?: 0, it.styleName.orEmpty()) }
    }
}
