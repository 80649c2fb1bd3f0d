package lib.page.core

import android.view.View
import com.airbnb.lottie.LottieAnimationView

/** Shows the Lottie view and plays it from the start up to frame [index]. */
class IndexedRunnable(private val view: LottieAnimationView, private val index: Int) : Runnable {
    override fun run() {
        view.visibility = View.VISIBLE
        view.setMinAndMaxFrame(0, index)
        view.playAnimation()
    }
}
