// Stand-ins for the Mobon SDK's start, banner callback and banner image requests under the names lib.page.core gives them
// (the SDK is not served; ad services are not rebuilt).
package lib.page.core

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

typealias MobonBannerCallback = com.mobon.sdk.callback.iBannerCallback

/** Starts the Mobon SDK for a media key; the stand-in only keeps the key. */
class MobonMediaInit(context: Context, val mediaKey: String?)

/** The Mobon banner's image loading target (BannerImageLoader): a placeholder first, then the image. */
interface ImageTarget<T> {
    fun showPlaceholder()
    fun showImage(image: T)
}

/** The Mobon SDK's image requests (its Glide), handed on to the served Glide. */
class MobonRequestManager(private val view: View) {
    fun load(url: String?) = MobonRequestBuilder(Glide.with(view).load(url))
}

class MobonRequestBuilder(private val request: RequestBuilder<Drawable>) {
    fun asDrawable(): MobonRequestBuilder = this

    fun apply(options: RequestOptions) = MobonRequestBuilder(request.apply(options))

    fun placeholder(drawable: Drawable?) = MobonRequestBuilder(request.placeholder(drawable))

    fun into(view: ImageView) {
        request.into(view)
    }
}

object RequestOptionsHelper {
    @JvmStatic
    fun defaultOptions() = RequestOptions()
}
