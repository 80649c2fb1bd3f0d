/*
 * Shows a downloaded image in a GIF view. On API 28 and above, a decode task runs on the shared
 * AsyncTask thread pool and holds the view only weakly. Below API 28, the cached image is set
 * directly and the view is marked loaded.
 */
package lib.page.core

import android.os.AsyncTask
import android.os.Build
import com.yandex.div.core.view2.Div2View
import com.yandex.div.core.view2.divs.widgets.DivGifImageView
import com.yandex.div.core.widget.LoadableImageView
import java.lang.ref.WeakReference

class DivGifBinder(view: Div2View, val imageLoader: GifImageLoader, val gifView: DivGifImageView) : ImageDownloadCallback(view) {
    override fun loadImage(imageReference: CachedImage) {
        if (Build.VERSION.SDK_INT >= 28) {
            GifImageLoader.DecodeTask(WeakReference<LoadableImageView>(gifView), imageReference).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0)
            )
        } else {
            gifView.setImage(imageReference.image)
            gifView.imageLoaded()
        }
    }

    override fun clearGif() {
        // Clearing the GIF sets the view's GIF URL to null.
        this.gifView.setGifUrl(null)
    }
}
