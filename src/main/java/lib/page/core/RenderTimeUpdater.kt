package lib.page.core

import android.os.SystemClock
import com.yandex.div.core.view2.Div2View

internal class RenderTimeUpdater(val divView: Div2View) : () -> Unit {
  // Stamps the view's timing holder with the current uptime.
  override fun invoke() {
    // Uptime stops during deep sleep, so compare it only with other uptime readings.
    Div2View.f(divView).g = SystemClock.uptimeMillis()
  }
}
