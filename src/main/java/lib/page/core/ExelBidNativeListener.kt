package lib.page.core

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.onnuridmc.exelbid.common.ExelBidError
import com.onnuridmc.exelbid.common.OnAdNativeListener

/** Shows the ExelBid native banner's layout once its ad has loaded and reports the result to the adapter. */
class ExelBidNativeListener(
    private val host: ExelBidBannerPage,
    private val itemView: RelativeLayout,
    private val mainImage: ImageView
) : OnAdNativeListener {
    override fun onLoaded() {
        mainImage.visibility = View.VISIBLE
        itemView.visibility = View.VISIBLE
        host.notifyLoaded()
    }

    override fun onFailed(error: ExelBidError) = host.notifyFailed(error.errorMessage)

    override fun onClick() = host.notifyClicked()
}
