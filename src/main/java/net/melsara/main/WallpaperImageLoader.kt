/*
 * Shows a gallery image as the main background: makes the image view visible, records the URL in
 * the view model, starts a Glide load into the view and resets the slider thumb to the default.
 */
package net.melsara.main

import android.view.View
import com.bumptech.glide.Glide
import lib.page.core.GalleryEntity
import lib.page.core.util.CLog
import net.melsara.R

class WallpaperImageLoader(
    private val activity: MainActivity,
    private val galleryEntity: GalleryEntity,
) {
    fun load() {
        activity.binding.image.visibility = View.VISIBLE
        activity.viewModel.setRandomImageUrl(galleryEntity.imageUrl)
        Glide.with(activity).load(galleryEntity.imageUrl)
            .into(activity.binding.image)
        CLog.d("wallPaperName userpohot")
        activity.binding.bgSliderThumb.setBackgroundResource(R.drawable.default_bg_slide_thumb)
    }
}
