// Stand-ins for the Taboola SDK's own helper types that lib.page.core's ItemClickHelper and ImageDownloadListener
// call (the SDK is not served; ad services are not rebuilt): item images download with the stand-in light network
// (com.taboola.lightnetwork) and decode here; no monitor app is connected.
package lib.page.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.util.Log
import android.util.Pair
import android.widget.ImageView
import com.taboola.android.listeners.TBLNativeListener
import com.taboola.lightnetwork.protocols.http.HttpManager
import com.taboola.lightnetwork.protocols.http.HttpResponse
import java.lang.ref.WeakReference
import java.util.concurrent.Executor

/** The SDK's settings for native items. */
class NativeGlobalEPs {
    /** Whether a click the app handles itself is still told to the ad service. */
    @JvmField var clickNotifyEnabled = false
}

/** The SDK's link to its monitor app; none is connected, so nothing is verbose. */
class MonitorHelper {
    var isVerbose = false
    @JvmField val messenger = MonitorMessenger()
}

class MonitorMessenger {
    /** Sends a message to the monitor app: none is connected. */
    fun sendMessage(what: Int, data: Bundle?, replyTo: Messenger?) {
    }
}

/** The result of an image download, delivered on the main thread (BitmapResults). */
interface BitmapCallback {
    fun onBitmapLoaded(bitmap: Bitmap)
    fun onBitmapFailed(error: String?)
}

object BitmapResults {
    @JvmStatic
    fun deliver(bitmap: Bitmap?, callback: BitmapCallback, error: String?, success: Boolean) {
        Handler(Looper.getMainLooper()).post {
            if (success && bitmap != null) callback.onBitmapLoaded(bitmap) else callback.onBitmapFailed(error)
        }
    }
}

/** Decodes a downloaded image, sampled down by powers of two to about the target size (0: full size). */
class BitmapDecoder {
    fun decodeBitmap(response: HttpResponse, targetWidth: Int, targetHeight: Int): Bitmap? {
        val bytes = response.mMessageAsBytes ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        while (targetWidth > 0 && targetHeight > 0 &&
            bounds.outWidth / (sample * 2) >= targetWidth && bounds.outHeight / (sample * 2) >= targetHeight
        ) sample *= 2
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sample })
    }
}

object ImageViewUtils {
    /** The view's size, or its layout size before it is laid out; 0 where neither is known. */
    @JvmStatic
    fun getTargetSize(view: ImageView): Pair<Int, Int> {
        val params = view.layoutParams
        val width = if (view.width > 0) view.width else maxOf(params?.width ?: 0, 0)
        val height = if (view.height > 0) view.height else maxOf(params?.height ?: 0, 0)
        return Pair(width, height)
    }

    @JvmStatic
    fun logOversizedBitmap(byteCount: Int, url: String?) {
        Log.w("ImageViewUtils", "bitmap of $byteCount bytes from $url is too large")
    }
}

/** Downloads item images on its executor; ImageDownloadListener decodes and delivers them. */
class ImageDownloader(@JvmField val executor: Executor) {
    @JvmField val bitmapDecoder = BitmapDecoder()
    private val httpManager = HttpManager()

    companion object {
        /** The downloader's option bits; none is set here. */
        @JvmField var flags = 0

        @JvmStatic
        fun downloadAndCacheImage(attempt: Int, imageView: ImageView, loader: ImageDownloader, callback: BitmapCallback, url: String) {
            loader.executor.execute {
                loader.httpManager.get(url, ImageDownloadListener(attempt, imageView, loader, callback, url))
            }
        }
    }
}

/** Loads an item's image into its view (ItemClickHelper.bindItemImage). */
class ImageLoader(private val downloader: ImageDownloader) {
    /** flag is the SDK's load option; every load here takes the same path. */
    fun loadImage(url: String, view: ImageView, flag: Boolean, listener: ImageLoadListener) {
        ImageDownloader.downloadAndCacheImage(0, view, downloader, object : BitmapCallback {
            override fun onBitmapLoaded(bitmap: Bitmap) {
                view.setImageBitmap(bitmap)
                listener.onBitmapLoaded(bitmap)
            }

            override fun onBitmapFailed(error: String?) = listener.onBitmapFailed(error)
        }, url)
    }
}

/** Hears an item image's load; a failure is logged. */
class ImageLoadListener(val url: String, val nativeListener: WeakReference<TBLNativeListener>?) : BitmapCallback {
    override fun onBitmapLoaded(bitmap: Bitmap) {
    }

    override fun onBitmapFailed(error: String?) {
        Log.w("ImageLoadListener", "image $url failed: $error")
    }
}
