/*
 * Describes a counsel request as a closed set of serializable variants that share message history,
 * a style id and a group id, each adding the key it is built from; toJson turns any variant into a
 * string, and Unspecified means no operation.
 */
package net.melsara.ai.ui.parameter

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import net.melsara.ai.data.network.entity.MessageModel

/**
 * The sealed serializer writes a type discriminator, so decoding with Counsel.serializer()
 * restores the right variant.
 */
@Serializable
sealed class Counsel {
    abstract val messageModels: List<MessageModel>
    abstract val typedStyleId: Int
    abstract val groupId: Int

    /** The navigation arguments' form (counselJson); kotlinx Json keeps the subclass. */
    fun toJson(): String = Json.encodeToString(serializer(), this)

    /**
     * Default Json omits fields equal to their defaults, so an empty messageModels or a groupId of
     * 0 does not appear in the string.
     */
    @Serializable
    data class Local(
        override val messageModels: List<MessageModel> = emptyList(),
        override val typedStyleId: Int,
        override val groupId: Int = 0,
        val questionContentId: Int
    ) : Counsel()

    @Serializable
    data class Remote(
        override val messageModels: List<MessageModel> = emptyList(),
        override val typedStyleId: Int,
        override val groupId: Int = 0,
        val question: String,
        /** Which of the three suggested follow-up questions was tapped, if any. */
        val relevantQuestionPos: Int? = null
    ) : Counsel()

    @Serializable
    data class History(
        override val messageModels: List<MessageModel> = emptyList(),
        override val typedStyleId: Int,
        override val groupId: Int = 0,
        val questionUserContentId: Int
    ) : Counsel()

    /**
     * Needs itemId and subjectCode besides the question text.
     */
    @Serializable
    data class Interpret(
        override val messageModels: List<MessageModel> = emptyList(),
        override val typedStyleId: Int,
        override val groupId: Int = 0,
        val question: String,
        val itemId: Int,
        val subjectCode: Int
    ) : Counsel()

    //  操作無しのCounsel
    @Serializable
    object Unspecified : Counsel() {
        override val messageModels: List<MessageModel> = emptyList()
        // -1 marks both ids as unset.
        override val typedStyleId: Int = -1
        override val groupId: Int = -1
    }
}
