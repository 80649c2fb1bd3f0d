/*
 * Models list items of two kinds: question content paired with its TypedStyle, or a separator
 * carrying edit-mode and dashed-line display flags.
 */
package net.melsara.ai.data.model

import net.melsara.ai.data.database.user.entity.QuestionUserContent

sealed class QuestionUserContentWithStyle {
    data class Content(val questionUserContent: QuestionUserContent, val typedStyle: TypedStyle): QuestionUserContentWithStyle()
    data class Separator(val isEditMode: Boolean, val showDashedLine: Boolean): QuestionUserContentWithStyle()
}
