/*
 * Builds a Snackbar whose stock content is swapped for the inflated view_snackbar layout, showing
 * a message, an optional icon and an optional background. All setup happens in the constructor:
 * init creates the snackbar on the given view and inflates the custom layout, initView strips and
 * repositions the snackbar container, and initData fills in text and image. show() then only
 * displays the result, and make is a plain factory for the constructor.
 */
package lib.page.core.util

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import lib.page.core.R

class SnackBarUtil(
    view: View,
    private val message: String,
    private val gravity: Int,
    private val imgRes: Int? = null,
    private val bgRes: Int? = null
) {
    private val context: Context = view.context
    private val snackbar: Snackbar
    private val snackbarView: View
    private val snackbarLayout: Snackbar.SnackbarLayout

    private lateinit var content: TextView
    private lateinit var imageView: ImageView

    init {
        // Text is empty because the built-in views are removed in initView. A custom duration like
        // 1500 is read by Snackbar as milliseconds.
        snackbar = Snackbar.make(view, "", 1500)
        snackbarLayout = snackbar.view as Snackbar.SnackbarLayout

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent; it gets its layout params when added to snackbarLayout in
        // initView.
        snackbarView = inflater.inflate(R.layout.view_snackbar, null, false)

        initView()
        initData()
    }

    companion object {
        fun make(
            view: View, message: String, gravity: Int, imgRes: Int? = null, bgRes: Int? = null
        ): SnackBarUtil {
            return SnackBarUtil(view, message, gravity, imgRes, bgRes)
        }
    }

    private fun initData() {
        content = snackbarView.findViewById(R.id.content)
        content.text = message
        // imageView is only assigned here, so it stays uninitialized and must not be read when
        // imgRes is null.
        if (imgRes != null) {
            imageView = snackbarView.findViewById(R.id.image)
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(imgRes)
        }
    }

    private fun initView() {
        // Removing the stock text and action and clearing the background leaves only the custom
        // layout visible.
        snackbarLayout.removeAllViews()
        snackbarLayout.setPadding(100, 20, 100, 20)
        snackbarLayout.setBackgroundColor(
            ContextCompat.getColor(
                snackbarLayout.context, android.R.color.transparent
            )
        )
        // Margins are in pixels: TOP sits 220 below the top, CENTER is raised by 100, BOTTOM sits
        // 100 above the bottom; any other gravity keeps the default margins.
        val params = snackbar.view.layoutParams as FrameLayout.LayoutParams
        params.gravity = gravity
        when (gravity) {
            Gravity.TOP -> params.setMargins(0, 220, 0, 0)
            Gravity.CENTER -> params.setMargins(0, -100, 0, 0)
            Gravity.BOTTOM -> params.setMargins(0, 0, 0, 100)
        }

        snackbar.view.layoutParams = params
        // A custom background also bumps the message to 16dp text.
        if (bgRes != null) {
            snackbarView.findViewById<View>(R.id.layout).setBackgroundResource(bgRes)
            snackbarView.findViewById<TextView>(R.id.content).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
        }
        snackbarLayout.addView(snackbarView, 0)
    }

    fun show() {
        snackbar.show()
    }
}
