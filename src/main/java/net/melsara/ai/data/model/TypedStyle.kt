/*
 * Models each counsellor style as a serializable sealed subclass carrying its database code,
 * display name and selection flag. Each subclass adds fixed gradient colours, and all of them
 * share the same drawable and animation resources. TypedStyle.of maps an AI_STYLE code to its
 * subclass. toJson encodes through the sealed serializer, so a receiver can decode the JSON back
 * to the same subclass.
 */
package net.melsara.ai.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import net.melsara.R

/**
 * The counsellor styles (AI_STYLE.style_code 1..8). Code 7 is the commentary style that explains
 * an affirmation or quote; the others answer questions in their own voice. Colours are ARGB
 * gradient ends for buttons, chips and the commentary background.
 */
@Serializable
sealed class TypedStyle {
    abstract val id: Int
    abstract val name: String
    /**
     * Set only at construction, so marking a different style means building new instances, as the
     * choose sheets do through of.
     */
    abstract val isSelected: Boolean
    abstract val buttonColorStartToEnd: Pair<Int, Int>

    val chipColorStartToEnd: Pair<Int, Int> get() = buttonColorStartToEnd
    /**
     * Every style returns the same image, background and animation resources; only the colours
     * differ per subclass.
     */
    val imageDrawableId: Int get() = R.drawable.ai_counselor_image
    val selectedImageDrawableId: Int get() = R.drawable.ai_counselor_image_selected
    val backgroundResourceId: Int get() = R.drawable.ai_counselor_background
    val selectedAnimation: Int get() = R.raw.ai_counselor_intro

    /** The navigation arguments' form (typedStyleJson). */
    fun toJson(): String = Json.encodeToString(serializer(), this)

    @Serializable
    data class WarmCounselor(override val id: Int, override val name: String, override val isSelected: Boolean = false) : TypedStyle() {
        // The hex literals are Long values above Int.MAX_VALUE, and toInt keeps their bit pattern.
        // An opaque colour such as 0xFFFF8A65 therefore becomes a negative Int, which is the form
        // Android colour ints take.
        override val buttonColorStartToEnd get() = 0xFFFF8A65.toInt() to 0xFFF06292.toInt()
    }

    @Serializable
    data class WiseMentor(override val id: Int, override val name: String, override val isSelected: Boolean = false) : TypedStyle() {
        override val buttonColorStartToEnd get() = 0xFF5C6BC0.toInt() to 0xFF26A69A.toInt()
    }

    @Serializable
    data class FriendlyNeighbor(override val id: Int, override val name: String, override val isSelected: Boolean = false) : TypedStyle() {
        override val buttonColorStartToEnd get() = 0xFF66BB6A.toInt() to 0xFF9CCC65.toInt()
    }

    @Serializable
    data class CoolHeadedPhilosopher(override val id: Int, override val name: String, override val isSelected: Boolean = false) : TypedStyle() {
        override val buttonColorStartToEnd get() = 0xFF42A5F5.toInt() to 0xFF7E57C2.toInt()
    }

    @Serializable
    data class EmotionalPoet(override val id: Int, override val name: String, override val isSelected: Boolean = false) : TypedStyle() {
        override val buttonColorStartToEnd get() = 0xFFAB47BC.toInt() to 0xFFEC407A.toInt()
    }

    @Serializable
    data class Mother(override val id: Int, override val name: String, override val isSelected: Boolean = false) : TypedStyle() {
        override val buttonColorStartToEnd get() = 0xFFFFA726.toInt() to 0xFFFF7043.toInt()
    }

    @Serializable
    data class Commentary(override val id: Int, override val name: String, override val isSelected: Boolean = false) : TypedStyle() {
        override val buttonColorStartToEnd get() = 0xFF241D4E.toInt() to 0xFF4A3F8C.toInt()
        /**
         * Only the commentary style has a background gradient; it starts on the same colour as its
         * button gradient but ends on a different one.
         */
        val backgroundColorStartToEnd: Pair<Int, Int> get() = 0xFF241D4E.toInt() to 0xFF6A5ACD.toInt()
    }

    @Serializable
    data class LuckyHappy(override val id: Int, override val name: String, override val isSelected: Boolean = false) : TypedStyle() {
        override val buttonColorStartToEnd get() = 0xFFFFCA28.toInt() to 0xFFFFA000.toInt()
    }

    /**
     * The code alone decides the subclass, whatever the name; for example of(7, "x") yields
     * Commentary(7, "x", false), which both choose sheets refuse to select.
     */
    companion object {
        /** The style of an AI_STYLE row; unknown codes answer as the warm counsellor. */
        fun of(styleCode: Int, name: String, isSelected: Boolean = false): TypedStyle = when (styleCode) {
            // Codes 1-6 as GptWorker names the characters it logs.
            2 -> CoolHeadedPhilosopher(styleCode, name, isSelected)
            3 -> FriendlyNeighbor(styleCode, name, isSelected)
            4 -> EmotionalPoet(styleCode, name, isSelected)
            5 -> WiseMentor(styleCode, name, isSelected)
            6 -> LuckyHappy(styleCode, name, isSelected)
            7 -> Commentary(styleCode, name, isSelected)
            // Any code outside 2..8 falls to the else branch, including 1, the 0 that a null
            // column becomes, and codes above 8. The id keeps the original code, so of(9, n) is a
            // WarmCounselor with id 9.
            8 -> Mother(styleCode, name, isSelected)
            else -> WarmCounselor(styleCode, name, isSelected)
        }
    }
}
