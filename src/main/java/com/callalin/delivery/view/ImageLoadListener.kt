/*
 * Serves as a Glide request listener for a step's images: it logs each failed load together with
 * the class name of the fragment it belongs to, and changes nothing about how Glide handles the
 * result.
 */
package com.callalin.delivery.view

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import lib.page.core.util.CLog

/** Logs a step's card image that can't be loaded; Glide then shows the request's error image. */
class ImageLoadListener(private val fragment: Fragment) : RequestListener<Drawable> {
    /**
     * Returning false leaves the failure to Glide's own handling.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        CLog.w("DELIVERY", "${fragment.javaClass.simpleName}: no image $model (${e?.message})")
        return false
    }

    /**
     * Returning false lets Glide set the loaded drawable on the target as usual.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean = false
}
