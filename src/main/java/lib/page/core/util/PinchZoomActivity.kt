/*
 * Shows a full-screen image viewer over an 80% dim, loading the image with Glide from a URL extra
 * or, failing that, a drawable resource extra, and closing itself when neither is usable. A zoom
 * hint image is hidden after three seconds. A launch counter stored in PrefsStore2 under
 * PINCH_TIME is bumped on each opening until it equals 10, after which the hint is hidden at once.
 */
package lib.page.core.util

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.BaseActivity2
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.databinding.ActivityPinchZoomBinding
import lib.page.core.util.ViewExtensions.onThrottleClick

class PinchZoomActivity : BaseActivity2() {
    lateinit var binding: ActivityPinchZoomBinding

    companion object {
        /**
         * Intent extra keys that callers set when starting this activity.
         */
        val IMG_URL = "img_url"
        val PINCH_TIME = "pinchTime"
        val DRAWABLE_RES = "drawable_res"
    }


    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pinch_zoom)

        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window.setDimAmount(.8F) //투명하게

        // Hide the zoom hint after three seconds
        lifecycleScope.launch {
            delay(3000)
            // lifecycleScope cancels this coroutine when the activity is destroyed, so the binding
            // is never touched after that.
            withContext(Dispatchers.Main) {
                binding.imgZoomHint.visibility = View.GONE
            }
        }

        // -1 marks a missing extra; only positive IDs are loaded below.
        val drawableId = intent.getIntExtra(DRAWABLE_RES, -1)
        val imgUrl = intent.getStringExtra(IMG_URL)
        // A non-empty URL wins over a drawable when both are passed.
        if (imgUrl != null && imgUrl.isNotEmpty()) {
            Glide.with(this).load(imgUrl).into(binding.photoView)
        } else if (drawableId > 0) {
            Glide.with(this).load(drawableId).into(binding.photoView)
        } else {
            // finish() does not return from onCreate, so the click handler and counter update
            // below still run.
            finish()
        }
        binding.btnClose.onThrottleClick {
            finish()
        }
        val pinchTime = PrefsStore2.getInt(1, PINCH_TIME)

        // Only an exact 10 hides the hint early; below that the count grows by one per opening.
        if (pinchTime == 10) {
            binding.imgZoomHint.visibility = View.GONE
        } else {
            PrefsStore2.putInt(PINCH_TIME, pinchTime + 1)
        }
    }
}
