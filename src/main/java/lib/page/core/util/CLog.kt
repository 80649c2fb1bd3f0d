package lib.page.core.util

import android.util.Log

/**
 * The app's logger: android.util.Log under one default tag, or the caller's tag when given.
 * A null message is logged as "null".
 */
object CLog {
    private const val TAG = "CLog"

    @JvmStatic fun d(msg: String?) { Log.d(TAG, msg.toString()) }
    @JvmStatic fun d(tag: String?, msg: String?) { Log.d(tag ?: TAG, msg.toString()) }
    @JvmStatic fun i(msg: String?) { Log.i(TAG, msg.toString()) }
    @JvmStatic fun i(tag: String?, msg: String?) { Log.i(tag ?: TAG, msg.toString()) }
    @JvmStatic fun v(msg: String?) { Log.v(TAG, msg.toString()) }
    @JvmStatic fun v(tag: String?, msg: String?) { Log.v(tag ?: TAG, msg.toString()) }
    @JvmStatic fun w(msg: String?) { Log.w(TAG, msg.toString()) }
    @JvmStatic fun w(tag: String?, msg: String?) { Log.w(tag ?: TAG, msg.toString()) }
    @JvmStatic fun e(msg: String?) { Log.e(TAG, msg.toString()) }
    @JvmStatic fun e(tag: String?, msg: String?) { Log.e(tag ?: TAG, msg.toString()) }
    @JvmStatic fun e(t: Throwable?) { Log.e(TAG, t?.message.toString(), t) }
}
