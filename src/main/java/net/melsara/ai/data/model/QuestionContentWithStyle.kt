package net.melsara.ai.data.model

/**
 * Every field has a default, so any subset can be given; unset texts are empty strings, not null.
 */
data class QuestionContentWithStyle(
    val id: Int? = 0,

    // 질문
    val question: String? = "",

    val content1: String? = "",

    val content2: String? = "",

    val content3: String? = "",

    // 긍정 확언
    val affirmation1: String? = "",

    val affirmation2: String? = "",

    val affirmation3: String? = "",

    val quote1: String? = "",

    val quote2: String? = "",

    val quote3: String? = "",

    // 관련 질문
    val relevantQuestion1: String? = "",
    val relevantQuestion2: String? = "",
    val relevantQuestion3: String? = "",
    val enable : Boolean? = true,

    val styleCode: Int? = 0
) {
    /** The question text the lists show and send (an unset question reads as ""). */
    val content: String get() = question.orEmpty()
}
