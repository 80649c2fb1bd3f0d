/*
 * Shares or saves a screenshot of the main screen. When a fragment tagged MagnifyContentFragment
 * exists, the current image is handed to that fragment. Otherwise the activity is put into share
 * mode and the root view is drawn into a half-size bitmap. The bitmap is then saved to the gallery
 * or shared, depending on overlay, and share mode is reset to 0. Drawing waits for a one-shot
 * layout listener when the share extras view still needs layout.
 */
package net.melsara.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.core.view.ViewCompat
import com.callalin.delivery.ImageSaver
import kotlinx.coroutines.CoroutineScope

class ShareScreenshotCoroutine(private val scope: CoroutineScope,private val activity: MainActivity, private val overlay:Boolean) {
    fun run() {
        val magFrg = activity.supportFragmentManager.findFragmentByTag("MagnifyContentFragment")
        if(magFrg!=null) {
            (activity.binding.image.drawable ?: activity.binding.image.background)?.let {
                (magFrg as MagnifyContentFragment).shareScreen(it, overlay)
            }
            return
        }
        // At half scale, a 1080x2340 root gives a 540x1170 bitmap, and the canvas is scaled by the
        // same factor.
        val scale=0.5f
        val w=(activity.binding.root.width*scale).toInt()
        val h=(activity.binding.root.height*scale).toInt()
        activity.setShareMode(4)
        // Draw right away if the share extras are laid out, else after their next layout
        if (ViewCompat.isLaidOut(activity.binding.fieldShareExtra) && !activity.binding.fieldShareExtra.isLayoutRequested){
            // A root with zero width or height yields no bitmap, but share mode is still reset.
            val b=if(activity.binding.root.width>0 && activity.binding.root.height>0)Bitmap.createBitmap(w,h,Bitmap.Config.RGB_565)else null
            if (b!=null) {
                val canvas = Canvas(b)
                canvas.scale(scale,scale)
                activity.binding.root.draw(canvas)
                if(overlay)ImageSaver.saveBitmapToGallery(b, activity.binding.root) else activity.shareBitmap(b)
            }
            // The bitmap is recycled as soon as saveBitmapToGallery or shareBitmap returns.
            b?.recycle()
            activity.setShareMode(0)
        }else{
            activity.binding.fieldShareExtra.addOnLayoutChangeListener(ShareLayoutChangeListener(activity, w, h, overlay))
        }
    }

    class ShareLayoutChangeListener(
        private val activity: MainActivity,
        private val w: Int,
        private val h: Int, private val overlay: Boolean
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // The listener removes itself first, so the capture runs only once, on the first
            // layout change.
            v.removeOnLayoutChangeListener(this)
            val b =
                if (activity.binding.root.width > 0 && activity.binding.root.height > 0) Bitmap.createBitmap(
                    w,
                    h,
                    Bitmap.Config.RGB_565
                ) else null
            if (b != null) {
                val canvas = Canvas(b)
                canvas.scale(0.5f, 0.5f)
                activity.binding.root.draw(canvas)
                if (overlay) ImageSaver.saveBitmapToGallery(
                    b,
                    activity.binding.root
                ) else activity.shareBitmap(b)
            }
            b?.recycle()
            activity.setShareMode(0)
        }
    }
}
