/*
 * Shows one gallery image per item with Glide, center-cropped with corners rounded by
 * UiUtil.getPixel(6), and reports taps on the item to the adapter's callback by adapter position.
 */
package net.melsara.myAffirmation

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop as DownsampleStrategy
import lib.page.core.GalleryImage
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions
import net.melsara.databinding.ItemGalleryBinding

class ChildUserRecyclerViewHolder(
    val mBinding: ItemGalleryBinding,
    val onItemClick: (Int) -> Unit
) : RecyclerView.ViewHolder(mBinding.root) {
    init {
        // Set once per holder. absoluteAdapterPosition is read at tap time, so a recycled holder
        // reports its current position.
        ViewExtensions.onThrottleClick(mBinding.root) {
            onItemClick(absoluteAdapterPosition)
        }
    }

    fun onBind(data: GalleryImage) {
        // DownsampleStrategy is the CenterCrop import alias; cropping runs before RoundedCorners.
        Glide.with(mBinding.root.context).load(data.url).apply(
            RequestOptions().transform(
                DownsampleStrategy(),
                RoundedCorners(UiUtil.getPixel(6))
            )
        ).into(mBinding.img)
    }
}
