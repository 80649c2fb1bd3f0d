package net.melsara.ai.data.model

/**
 * SentenceState: 문장 상태를 나타내는 sealed class 구조
 */
sealed class SentenceState() {


    /**
     * text is fixed once built, while sub and main are vars that callers may reassign on any
     * state.
     */
    abstract val text: String
    abstract var sub: String
    abstract var main: String

    /**
     * NOCHECK: 체크를 하지 않은 상태
     */
    data class NOCHECK(
            override val text: String = "",
            override var sub: String = "",
            override var main: String = ""
    ): SentenceState()

    /**
     * ALREADY: 이미 식별된 카테고리와 문장
     */
    data class ALREADY(
            override val text: String = "",
            override var sub: String = "",
            override var main: String = "",
            val categoryCode: Int
    ): SentenceState()

    /**
     * NOHAVE: 카테고리가 없거나 아직 식별되지 않은 상태
     */
    data class NOHAVE(
            override val text: String,
            override var sub: String = "",
            override var main: String = "",
            val categoryCode: Int
    ): SentenceState(){
        /**
         * NOHAVE 상태에서 ALREADY 상태로 전환합니다.
         * @return 새로운 ALREADY 상태의 SentenceState
         */

        fun toAlready(): ALREADY {
            // Copies every field, including categoryCode; later reassigning sub or main on the
            // result leaves this NOHAVE unchanged.
            return ALREADY(
                text = this.text,
                main = this.main,
                sub = this.sub,
                categoryCode = this.categoryCode
            )
        }
    }
}
