/*
 * Data-binding adapters. One loads a sample photo by index into an ImageView, with rounded,
 * centre-cropped corners, or shows a placeholder when there is no URL. The other copies an item's
 * selected flag onto a CardView.
 */
package lib.page.core

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.load.resource.bitmap.CenterCrop as DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions as ImageRequestOptions
import com.bumptech.glide.request.target.ViewTarget as Pair2
import lib.page.core.util.UiUtil

internal object BindingAdapters {
    @BindingAdapter("bindPhotoSampleUrl", "bindPhotoSampleIndex")
    @JvmStatic
    fun bindPhotoSample(view: ImageView, data: PhotoSample, i: Int) {
        var drawable: Pair2<ImageView, Drawable>? = null

        // getOrNull gives null both when photoUrls is null and when i is out of range, for example
        // i=3 with two URLs.
        val url = data.photoUrls?.getOrNull(i)
        if (url != null)
            drawable = com.bumptech.glide.Glide
                    .with(view.context)
                    .load(url)
                    .apply(ImageRequestOptions().transform(DownsampleStrategy(), RoundedCorners(UiUtil.getPixel(10))))
                    .into(view)

        // Glide's into() returns a target, so drawable stays null only when there was no URL.
        if (drawable == null) {
            // Clearing cancels any earlier request on this view, so a late result cannot replace
            // the placeholder set below.
            com.bumptech.glide.Glide.with(view.context).clear(view)
            if (i == 0)
                view.setImageResource(net.melsara.R.drawable.ic_default_my_photo)
            else
                view.setImageResource(net.melsara.R.drawable.bg_first_photo_theme)
        }
    }

    @BindingAdapter("bindBGRadio")
    @JvmStatic
    fun bindSelected(view: CardView, data: SelectableItem) {
        view.isSelected = data.selected
    }
}
