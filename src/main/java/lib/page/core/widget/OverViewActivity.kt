/*
 * Shows the layout whose resource id arrives in the launching intent as a popup inside popupField.
 * The finger can drag the popup, and tapping the inflated content closes the screen. startX/startY
 * carry the press point from ACTION_DOWN to each ACTION_MOVE.
 */
package lib.page.core.widget

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.databinding.DataBindingUtil

import lib.page.core.BaseActivity2
import lib.page.core.R
import lib.page.core.databinding.ActivityOverlayContentsBinding
import lib.page.core.util.ViewExtensions.onThrottleClick

class OverViewActivity : BaseActivity2() {

    lateinit var binding: ActivityOverlayContentsBinding;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this line has to stay above
        // the binding setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_overlay_contents)

        // Without a "popup_layout" extra, the default -1 ends the activity before anything is
        // inflated.
        val layoutId = intent.getIntExtra("popup_layout", -1)
        if (layoutId == -1) {
            finish()
            return
        }

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with a null parent drops the layout root's own size attributes, so the
        // WRAP_CONTENT params below set its size.
        val view = inflater.inflate(layoutId, null)

        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        binding.popupField.addView(view, params)
        addMoveField(binding.popupField)

        view.onThrottleClick {
            finish()
        }

    }

    var startX = 0f
    var startY = 0f

    // Lets the touched view be dragged around by the finger.
    fun addMoveField(touchArea: View) {
        touchArea.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.x
                    startY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // event.x is relative to the view, which earlier moves have already shifted,
                    // so this is the step since the last event: pressed at 10, the finger reaches
                    // local 15, the view shifts by 5, and the finger is back at local 10.
                    val dx = event.x - startX
                    val dy = event.y - startY
                    view.x += dx
                    view.y += dy
                }
            }
            // Returning true claims the gesture, so MOVE events keep arriving after DOWN.
            true
        }
    }
}
