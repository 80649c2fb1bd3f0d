/*
 * Shows short text or string-resource toasts at the default, top or centre position through one
 * shared Context. setContext must run first; while the context is null, every message call
 * silently returns. Each call cancels the previous toast before creating and showing a new one, so
 * only the latest message is on screen.
 */
package lib.page.core.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 Toaster
 Show Toast
 */
object ToastUtil2 {
    /**
     * The toast last shown, kept only so the next call can cancel it.
     */
    private var mToast: Toast?  = null
    /**
     * Stays referenced until setContext is called again. Passing null turns all message calls into
     * no-ops.
     */
    @SuppressLint("StaticFieldLeak")
    private var mContext: Context? = null


    fun setContext(context: Context?) {
        mContext = context
    }

    fun message(message: String?, length: Int = Toast.LENGTH_SHORT) {
        if (mContext == null) return
        if (mToast != null) mToast!!.cancel()
        mToast = Toast.makeText(mContext, message, length)
        mToast?.show()
    }

    fun message(resId: Int, length: Int = Toast.LENGTH_SHORT) {
        if (mContext == null) return
        if (mToast != null) mToast!!.cancel()
        mToast = Toast.makeText(mContext, resId, length)
        mToast?.show()
    }


    /**
     * @param message
     * @param length high ToastTop Method
     */
    fun messageTop(message: String?, length: Int) {
        if (mContext == null) return
        if (mToast != null) mToast!!.cancel()
        mToast = Toast.makeText(mContext, message, length)
        // Placed 100 px below the top edge.
        mToast?.setGravity(Gravity.TOP, 0, 100)
        mToast?.show()
    }

    /**
     * @param resId
     * @param length high ToastTop Method
     */
    @JvmStatic
    fun messageTop(resId: Int, length: Int) {
        if (mContext == null) return
        if (mToast != null) mToast!!.cancel()
        mToast = Toast.makeText(mContext, resId, length)
        mToast?.setGravity(Gravity.TOP, 0, 100)
        mToast?.show()
    }

    /**
     * @param resId
     * @param length high ToastCenter Method
     */
    fun messageCenter(resId: Int, length: Int) {
        if (mContext == null) return
        if (mToast != null) mToast!!.cancel()
        mToast = Toast.makeText(mContext, resId, length)
        // With CENTER gravity, the 100 px y-offset pushes the toast below the middle of the
        // screen.
        mToast?.setGravity(Gravity.CENTER, 0, 100)
        mToast?.show()
    }

    fun messageCenter(message: String?, length: Int) {
        if (mContext == null) return
        if (mToast != null) mToast!!.cancel()
        mToast = Toast.makeText(mContext, message, length)
        mToast?.setGravity(Gravity.CENTER, 0, 100)
        mToast?.show()
    }
}
