/*
 * Runs an ordering quiz. setupQuiz splits an answer into words or single letters, marks every
 * position blank in mAnswerMap and lays the pieces out in shuffled order as tappable views in a
 * wrapping flexbox. A tap goes through onQuizItemClick to fillBlank, which writes the piece into a
 * blank and records its position in mAnswerOrder and its view in selectedExampleViews;
 * deleteLetter pops the newest entry from both lists. After each change, notifyAnswerChanged
 * rebuilds the sentence for the listener and refreshEnabledState disables the views already used.
 * setupQuiz must run first, since it resets all of this shared state.
 */
package com.callalin.delivery.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.delivery.R
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import lib.page.core.DpConverter
import lib.page.core.util.CLog
import lib.page.core.util.TextUtil
import lib.page.core.util.ViewExtensions.onThrottleClick

class DeliveryOrderingView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    interface QuizItemClickListener {
        fun onItemClick(view: View, content: String?)
    }

    /**
     * Receives the rebuilt answer text, and true once no blank is left.
     */
    var listener: ((sb: SpannableStringBuilder, bool: Boolean) -> Unit)? = null

    var isSpellingQuiz = false//단어 한글자별 퀴즈

    var mSplitCount = 0

    var mOriginalList: MutableList<String> = mutableListOf()

    var exampleViews: MutableSet<TextView> = mutableSetOf()

    var selectedExampleViews: MutableList<View> = mutableListOf() // 사용자가 선택한 지문 TextView목록

    var mOpenIndexList: MutableList<Int> = mutableListOf()

    var mAnswerMap = hashMapOf<Int, String>()

    /**
     * Positions in the order they were filled; its last entry is what deleteLetter takes back and
     * where fillBlank starts searching.
     */
    var mAnswerOrder = arrayListOf<Int>()

    /** Every piece of the answer becomes a blank, and its example is offered in shuffled order. */
    private fun setOpenBlank(range: Int) {
        // The marker differs by mode, and fillBlank, revealLetter, deleteLetter and
        // notifyAnswerChanged all compare against the same literal, so changing it means changing
        // all of them.
        for (i in 0 until range) mAnswerMap[i] = if (isSpellingQuiz) " _ " else "___"
        mOpenIndexList.addAll((0 until range).shuffled())
    }

    /** The hint: fills the next blank with its right piece, if that example is still free. */
    fun revealLetter() {
        // For the answer "cat" with "c" placed, next is 1; the first enabled view reading "a" is
        // then handed to fillBlank, which picks the blank itself.
        val next = (0 until mSplitCount).firstOrNull { mAnswerMap[it] == (if (isSpellingQuiz) " _ " else "___") } ?: return
        exampleViews.firstOrNull { it.isEnabled && it.text.toString() == mOriginalList[next] }?.let { fillBlank(it, it.text.toString()) }
    }

    /** Takes back the piece filled last; false when nothing is filled. */
    fun deleteLetter(): Boolean {
        if (mAnswerOrder.isEmpty()) return false
        // fillBlank grows both lists together, so popping the last entry of each keeps position
        // and view paired.
        mAnswerMap[mAnswerOrder.removeAt(mAnswerOrder.size - 1)] = if (isSpellingQuiz) " _ " else "___"
        selectedExampleViews.removeAt(selectedExampleViews.size - 1)
        notifyAnswerChanged()
        refreshEnabledState()
        return true
    }


    /**
     * 지문을 누른경우 처리
     */
    fun fillBlank(text: View?, contents: String) {
        var start = DEFAULT_INDEX
        // The search starts at the last filled position rather than zero; with order [0, 1], the
        // loop starts at 1, skips it as filled and fills 2, and if no blank lies at or after
        // start, nothing changes.
        if (mAnswerOrder.size > 0) {
            start = mAnswerOrder[mAnswerOrder.size - 1]
        }
        for (i in start until mSplitCount) {
            if (!TextUtils.equals(mAnswerMap[i], if (isSpellingQuiz) " _ " else "___")) continue

            mAnswerMap[i] = contents
            mAnswerOrder.add(i)
            // The view is kept so that refreshEnabledState can disable it and deleteLetter can
            // release it.
            selectedExampleViews.add(text!!)

            notifyAnswerChanged()
            refreshEnabledState()
            break
        }
    }

    /**
     * 지문 생성시 적용할 마진정의
     */
    private fun createBlankView(text: String): TextView {
        val blankView = TextView(context)
        blankView.gravity = Gravity.CENTER
        // Multi-character pieces (words) grow to fit their text; single letters get a fixed 42dp
        // square.
        val params = if (text.length > 1) {//단어가 퀴즈 인경우 전체 step 처리
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DpConverter.dpToPx(42),
                0f
            )
        } else {
            LinearLayout.LayoutParams(
                DpConverter.dpToPx(42),
                DpConverter.dpToPx(42),
                0f
            )
        }
        val margins = DpConverter.dpToPx(5)
        params.setMargins(margins, margins, margins, margins)
        val padding = DpConverter.dpToPx(8)
        blankView.setPadding(padding, padding, padding, padding)
        blankView.layoutParams = params
        TextUtil.applyFont(blankView, "sans-serif-medium")
        blankView.textSize = 18f
        blankView.text = text
        // Taps go through onQuizItemClick, so used, disabled views are ignored.
        blankView.onThrottleClick {
            val view = it as TextView
            onQuizItemClick?.onItemClick(view, view.text.toString())
        }
        blankView.setTextColor(resources.getColorStateList(R.color.text_light, null))
        return blankView
    }

    fun setupQuiz(answer: String, print: String, listener: (sb: SpannableStringBuilder, bool: Boolean) -> Unit) {
        this.listener = listener
        mSplitCount = 0

        mOriginalList.clear()
        exampleViews.clear()
        selectedExampleViews.clear()
        mOpenIndexList.clear()
        mAnswerMap.clear()
        mAnswerOrder.clear()
        removeAllViews()

        // An empty answer leaves the view cleared, with no examples and no listener call.
        if (answer.isEmpty()) return

        val strList: List<String>
        // A space after the first character selects word mode; otherwise each character is a
        // piece, e.g. "cat" becomes c, a, t, because split("") also yields empty ends that the
        // filter drops.
        if (answer.indexOf(" ") > 0) {//단어별로 구성
            isSpellingQuiz = false
            strList = answer.split(" ")
        } else {
            isSpellingQuiz = true
            val just=answer.split("").filter { it.length> 0 }
            strList = just
        }

        mOriginalList =strList.toMutableList()
        mSplitCount = mOriginalList.size

        setOpenBlank(mSplitCount)

        // This runs before any example view exists, so the listener first sees an all-blank
        // sentence.
        notifyAnswerChanged()
        refreshEnabledState()

        // answer examples
        val flexboxLayout = FlexboxLayout(context)
        flexboxLayout.flexWrap = FlexWrap.WRAP
        flexboxLayout.justifyContent = JustifyContent.CENTER

        // Duplicate pieces, such as the two o's in "book", each get their own view, because the
        // set holds distinct view objects.
        if (isSpellingQuiz) {//spelling 퀴즈 인경우 한글자씩 처리
            for (i in mOpenIndexList.indices) {
                val str = mOriginalList[mOpenIndexList[i]]
                if (!TextUtils.isEmpty(str)) {
                    val textView = createBlankView(str)
                    flexboxLayout.addView(textView)
                    exampleViews.add(textView)
                }
            }
        } else {
            for (i in mOpenIndexList.indices) {
                val textView = createBlankView(mOriginalList[mOpenIndexList[i]])
                flexboxLayout.addView(textView)
                exampleViews.add(textView)
            }
        }
        addView(flexboxLayout)
    }

    fun notifyAnswerChanged() {
        var bool = false
        val builder = SpannableStringBuilder()
        // Blanks get the blank color, pieces recorded in mAnswerOrder stay plain and any other
        // entry gets the darker review color; word mode adds a space after each piece.
        for (i in DEFAULT_INDEX until mSplitCount) {
            val s = mAnswerMap[i]

            if (TextUtils.equals(if (isSpellingQuiz) " _ " else "___", s)) { //빈칸으로 처리
                bool = true
                builder.append(s, ForegroundColorSpan(resources.getColor(R.color.talk_blank, null)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {

                if (mAnswerOrder.contains(i)) {
                    builder.append(s)//정상적으로 갖춰진 문장
                } else {//현재 답으로 오픈되지 않은 항목은 모두 회색으로 처리
                    /** @color/review_txt_dark_color **/
                    val color = ForegroundColorSpan(resources.getColor(R.color.review_txt_dark_color, null))
                    builder.append(s, color, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }


            if (!isSpellingQuiz) builder.append(" ")//간격 처리

        }

        CLog.e("Answer Text: $builder, answerMap : ${mAnswerMap.size}, $mSplitCount ")
        listener?.invoke(builder, !bool)
    }

    /*
	모든 예시자문을 Enabled 상태로 바꿈
	 */
    fun refreshEnabledState() {
        // Enabling every view first and then disabling the selected ones lets a view freed by
        // deleteLetter become tappable again.
        for (textView in exampleViews) {
            textView.isEnabled = true
        }

        // 이미 선택한 지문은 비활성화
        selectedExampleViews.forEach { view ->
            view.isEnabled = false
        }
    }

    /***
     * 지문을 클릭한 경우 처리
     * (fillBlank)
     */
    val onQuizItemClick = object : QuizItemClickListener {
        /***
         * 지문 클릭시 처리
         */
        override fun onItemClick(view: View, content: String?) {
            // refreshEnabledState disables used views, so this check stops the same example from
            // being placed twice.
            if (!view.isEnabled) return

            fillBlank(view, content ?: "")
        }
    }

}
