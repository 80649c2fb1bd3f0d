package lib.page.core.util

import android.os.SystemClock
import android.view.View
import lib.page.core.PrefsStore2

/**
 * 빠른 클릭을 방지하기 위한 확장 함수 모음
 * 모든 View에 적용 가능한 클릭 이벤트 유틸리티
 */
object ViewExtensions {

    /**
     * View에 쓰로틀 클릭 리스너를 지정
     */
    fun View.onThrottleClick(listener: View.OnClickListener) {
        setOnClickListener(OnThrottleClickListener(listener))
    }

    /**
     * View에 다른 View를 인자로 받는 람다 형태의 클릭 리스너를 지정
     * 리스너가 호출되면 해당 View를 인자로 콜백 실행
     */
    fun View.onThrottleClick(action: (View) -> Unit) {
        // The clicked view is passed to action, and the throttling itself is done by
        // OnThrottleClickListener.
        val listener = View.OnClickListener { action.invoke(it) }
        setOnClickListener(OnThrottleClickListener(listener))
    }

    /** The same listener for callers that name the view as an argument. */
    @JvmName("onThrottleClickOf")
    fun onThrottleClick(view: View, action: (View) -> Unit) = view.onThrottleClick(action)

    /**
     * 클릭 간격을 커스텀하게 지정할 수 있는 클릭 리스너 설정
     */
    fun View.onThrottleClick(action: (View) -> Unit, throttleMillis: Long) {
        val listener = View.OnClickListener { action.invoke(it) }
        // Same as above, but with a caller-chosen interval instead of the listener's own.
        setOnClickListener(OnThrottleClickListener(listener, throttleMillis))
    }

    /**
     * Shared by every caller, so one accepted click blocks all others for the interval.
     */
    private var lastClickTime: Long = 0
    private const val CLICK_INTERVAL = 100L // 0.1 seconds

    /**
     * 마지막 클릭 후 0.1초가 지났으면 클릭을 허용한다.
     */
    fun canClick(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()

        // Must be strictly more than 100 ms. elapsedRealtime is unaffected by wall-clock changes.
        return if (currentTime - lastClickTime > CLICK_INTERVAL) {
            lastClickTime = currentTime
            true
        } else {
            false
        }
    }

    // Preference key for the duplicate touch count.
    val TOUCH_COUNT = "prevent_ad_duplicate_touch_count"

    /**
     * 중복 터치 카운트 증가
     */
    fun increaseTouchCount() {
        PrefsStore2.putInt(TOUCH_COUNT, PrefsStore2.getInt(0, TOUCH_COUNT) + 1)
    }
}
