/*
 * Holds the current theme selection as process-wide state and turns it into colours and text
 * styles for screens. THEME_IDX picks one of 22 numbered colour sets, while THEME_COLOR and
 * THEME_POS start from values stored in PrefsStore2. The Kotlin properties are aliases over the
 * same three fields. Each getter reads THEME_IDX at call time, so a screen must set the index
 * before asking for colours. The apply methods also check THEME_POS, where 9999 selects a custom
 * colour that wins over the indexed palette.
 */
package net.melsara

import android.content.Context
import android.widget.TextView

import lib.page.core.PrefsStore2
import lib.page.core.util.CLog

/**
 * As a Kotlin object it has one instance, so every screen sees the same values, and no method here
 * writes them back to PrefsStore2.
 */
object ThemeColors {
    @JvmField
    var THEME_IDX = 1
    /**
     * Read once from PrefsStore2 under "THEME_COLOR" when the object is first used; after that
     * only assignments change it.
     */
    @JvmField
    var THEME_COLOR: Int = PrefsStore2.getInt(0, "THEME_COLOR")
    /**
     * Read once from PrefsStore2 under "THEME_POS"; 9999 selects THEME_COLOR in the apply methods
     * below, and 1 makes titles white.
     */
    @JvmField
    var THEME_POS: Int = PrefsStore2.getInt(0, "THEME_POS")

    /** The names the screens use for THEME_IDX, THEME_COLOR and THEME_POS. */
    var themeIdx: Int
        get() = THEME_IDX
        set(value) { THEME_IDX = value }
    var color: Int
        get() = THEME_COLOR
        set(value) { THEME_COLOR = value }
    /**
     * color and themeColor both name THEME_COLOR, and position and themePos below both name
     * THEME_POS, so a write through either name is seen through the other.
     */
    var themeColor: Int
        get() = THEME_COLOR
        set(value) { THEME_COLOR = value }
    var position: Int
        get() = THEME_POS
        set(value) { THEME_POS = value }
    var themePos: Int
        get() = THEME_POS
        set(value) { THEME_POS = value }

    /**
     * context is nullable in the signature, but each branch dereferences it with !!, so callers
     * must pass a non-null one. Indexes 2 to 22 pick the matching button colour; any other value,
     * such as 1, 0 or 23, falls to colour 1.
     */
    @JvmStatic
    fun getBgThemeButtonColor(context: Context?): Int {
        return when (THEME_IDX) {
            2 -> context!!.getColor(R.color.bg_theme_ai_btn_color_2)
            3 -> context!!.getColor(R.color.bg_theme_ai_btn_color_3)
            4 -> context!!.getColor(R.color.bg_theme_ai_btn_color_4)
            5 -> context!!.getColor(R.color.bg_theme_ai_btn_color_5)
            6 -> context!!.getColor(R.color.bg_theme_ai_btn_color_6)
            7 -> context!!.getColor(R.color.bg_theme_ai_btn_color_7)
            8 -> context!!.getColor(R.color.bg_theme_ai_btn_color_8)
            9 -> context!!.getColor(R.color.bg_theme_ai_btn_color_9)
            10 -> context!!.getColor(R.color.bg_theme_ai_btn_color_10)
            11 -> context!!.getColor(R.color.bg_theme_ai_btn_color_11)
            12 -> context!!.getColor(R.color.bg_theme_ai_btn_color_12)
            13 -> context!!.getColor(R.color.bg_theme_ai_btn_color_13)
            14 -> context!!.getColor(R.color.bg_theme_ai_btn_color_14)
            15 -> context!!.getColor(R.color.bg_theme_ai_btn_color_15)
            16 -> context!!.getColor(R.color.bg_theme_ai_btn_color_16)
            17 -> context!!.getColor(R.color.bg_theme_ai_btn_color_17)
            18 -> context!!.getColor(R.color.bg_theme_ai_btn_color_18)
            19 -> context!!.getColor(R.color.bg_theme_ai_btn_color_19)
            20 -> context!!.getColor(R.color.bg_theme_ai_btn_color_20)
            21 -> context!!.getColor(R.color.bg_theme_ai_btn_color_21)
            22 -> context!!.getColor(R.color.bg_theme_ai_btn_color_22)
            else -> context!!.getColor(R.color.bg_theme_ai_btn_color_1)
        }
    }

    /**
     * Same mapping for the background set: THEME_IDX 7 returns bg_theme_ai_color_7, while 0 or 30
     * return bg_theme_ai_color_1.
     */
    @JvmStatic
    fun getBgThemeColor(context: Context): Int {
        return when (THEME_IDX) {
            2 -> context.getColor(R.color.bg_theme_ai_color_2)
            3 -> context.getColor(R.color.bg_theme_ai_color_3)
            4 -> context.getColor(R.color.bg_theme_ai_color_4)
            5 -> context.getColor(R.color.bg_theme_ai_color_5)
            6 -> context.getColor(R.color.bg_theme_ai_color_6)
            7 -> context.getColor(R.color.bg_theme_ai_color_7)
            8 -> context.getColor(R.color.bg_theme_ai_color_8)
            9 -> context.getColor(R.color.bg_theme_ai_color_9)
            10 -> context.getColor(R.color.bg_theme_ai_color_10)
            11 -> context.getColor(R.color.bg_theme_ai_color_11)
            12 -> context.getColor(R.color.bg_theme_ai_color_12)
            13 -> context.getColor(R.color.bg_theme_ai_color_13)
            14 -> context.getColor(R.color.bg_theme_ai_color_14)
            15 -> context.getColor(R.color.bg_theme_ai_color_15)
            16 -> context.getColor(R.color.bg_theme_ai_color_16)
            17 -> context.getColor(R.color.bg_theme_ai_color_17)
            18 -> context.getColor(R.color.bg_theme_ai_color_18)
            19 -> context.getColor(R.color.bg_theme_ai_color_19)
            20 -> context.getColor(R.color.bg_theme_ai_color_20)
            21 -> context.getColor(R.color.bg_theme_ai_color_21)
            22 -> context.getColor(R.color.bg_theme_ai_color_22)
            else -> context.getColor(R.color.bg_theme_ai_color_1)
        }
    }

    /**
     * Tag colour with the same 2-to-22 range and fallback to set 1; it also writes the index to
     * the debug log on every call.
     */
    @JvmStatic
    fun getBgThemeTagColor(context: Context): Int {
        CLog.d("DEVLOG_0620", "bgThemeIdx " + THEME_IDX)
        return when (THEME_IDX) {
            2 -> context.getColor(R.color.bg_theme_tag_color_2)
            3 -> context.getColor(R.color.bg_theme_tag_color_3)
            4 -> context.getColor(R.color.bg_theme_tag_color_4)
            5 -> context.getColor(R.color.bg_theme_tag_color_5)
            6 -> context.getColor(R.color.bg_theme_tag_color_6)
            7 -> context.getColor(R.color.bg_theme_tag_color_7)
            8 -> context.getColor(R.color.bg_theme_tag_color_8)
            9 -> context.getColor(R.color.bg_theme_tag_color_9)
            10 -> context.getColor(R.color.bg_theme_tag_color_10)
            11 -> context.getColor(R.color.bg_theme_tag_color_11)
            12 -> context.getColor(R.color.bg_theme_tag_color_12)
            13 -> context.getColor(R.color.bg_theme_tag_color_13)
            14 -> context.getColor(R.color.bg_theme_tag_color_14)
            15 -> context.getColor(R.color.bg_theme_tag_color_15)
            16 -> context.getColor(R.color.bg_theme_tag_color_16)
            17 -> context.getColor(R.color.bg_theme_tag_color_17)
            18 -> context.getColor(R.color.bg_theme_tag_color_18)
            19 -> context.getColor(R.color.bg_theme_tag_color_19)
            20 -> context.getColor(R.color.bg_theme_tag_color_20)
            21 -> context.getColor(R.color.bg_theme_tag_color_21)
            22 -> context.getColor(R.color.bg_theme_tag_color_22)
            else -> context.getColor(R.color.bg_theme_tag_color_1)
        }
    }

    /**
     * 타이틀 텍스트 스타일 적용.
     * 크기는 22 * 배율, color 는 THEME_POS 에 따라 다르다.
     * - THEME_POS == 9999 : THEME_COLOR 사용
     * - THEME_POS == 1    : 흰색
     * - 그 외             : 검정(black_222)
     */
    @JvmStatic
    fun applyTitleStyle(textView: TextView) {
        // setTextSize(float) takes scaled pixels, so a font scale of 1.5 gives a 33sp title.
        textView.textSize = PrefsStore2.getFontScale() * 22f
        when {
            THEME_POS == 9999 -> textView.setTextColor(THEME_COLOR)
            // Colours are resolved with a null theme, so they come straight from the colour
            // resources, whatever the activity's theme.
            THEME_POS == 1 -> textView.setTextColor(
                textView.resources.getColor(R.color.white, null)
            )
            else -> textView.setTextColor(
                textView.resources.getColor(R.color.black_222, null)
            )
        }
    }

    /**
     * 서브텍스트 스타일 적용.
     * 크기는 16 * 배율, color 는 THEME_POS == 9999 일 때 THEME_COLOR 를 쓰고
     * 그 외에는 THEME_IDX 별 색으로 칠한다.
     */
    @JvmStatic
    fun applySubTextStyle(textView: TextView) {
        // A font scale of 1.0 gives 16sp, and 1.25 gives 20sp.
        textView.textSize = PrefsStore2.getFontScale() * 16f
        // The early return keeps the indexed palette below from overwriting the custom colour.
        if (THEME_POS == 9999) {
            textView.setTextColor(THEME_COLOR)
            return
        }
        // Unlike the getters above, index 1 has its own case here; out-of-range values such as 0
        // or 23 get bg_theme_ai_btn_color_1, a button colour, not a sub-text colour.
        val color = when (THEME_IDX) {
            1 -> textView.context.getColor(R.color.bg_theme_sub_text_color1)
            2 -> textView.context.getColor(R.color.bg_theme_sub_text_color2)
            3 -> textView.context.getColor(R.color.bg_theme_sub_text_color3)
            4 -> textView.context.getColor(R.color.bg_theme_sub_text_color4)
            5 -> textView.context.getColor(R.color.bg_theme_sub_text_color5)
            6 -> textView.context.getColor(R.color.bg_theme_sub_text_color6)
            7 -> textView.context.getColor(R.color.bg_theme_sub_text_color7)
            8 -> textView.context.getColor(R.color.bg_theme_sub_text_color8)
            9 -> textView.context.getColor(R.color.bg_theme_sub_text_color9)
            10 -> textView.context.getColor(R.color.bg_theme_sub_text_color10)
            11 -> textView.context.getColor(R.color.bg_theme_sub_text_color11)
            12 -> textView.context.getColor(R.color.bg_theme_sub_text_color12)
            13 -> textView.context.getColor(R.color.bg_theme_sub_text_color13)
            14 -> textView.context.getColor(R.color.bg_theme_sub_text_color14)
            15 -> textView.context.getColor(R.color.bg_theme_sub_text_color15)
            16 -> textView.context.getColor(R.color.bg_theme_sub_text_color16)
            17 -> textView.context.getColor(R.color.bg_theme_sub_text_color17)
            18 -> textView.context.getColor(R.color.bg_theme_sub_text_color18)
            19 -> textView.context.getColor(R.color.bg_theme_sub_text_color19)
            20 -> textView.context.getColor(R.color.bg_theme_sub_text_color20)
            21 -> textView.context.getColor(R.color.bg_theme_sub_text_color21)
            22 -> textView.context.getColor(R.color.bg_theme_sub_text_color22)
            else -> textView.context.getColor(R.color.bg_theme_ai_btn_color_1)
        }
        textView.setTextColor(color)
    }
}
