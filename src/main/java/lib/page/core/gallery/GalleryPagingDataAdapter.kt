/*
 * Shows a paged list of strings as a grid with three kinds of tile. The literal item "camera"
 * becomes a camera tile, a null item (a paging placeholder not yet loaded) becomes a placeholder
 * tile, and any other string becomes a photo tile. getItemViewType and onBindViewHolder apply the
 * same three-way test, so the holder that onCreateViewHolder builds from an ordinal is the one
 * each bind branch casts to. Every camera and photo holder gets the same GalleryViewModel through
 * data binding.
 */
package lib.page.core.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.R
import lib.page.core.StringUtils
import lib.page.core.databinding.LayoutCameraItemBinding
import lib.page.core.databinding.LayoutPhotoItemBinding
import lib.page.core.databinding.LayoutPlaceholderItemBinding

class GalleryPagingDataAdapter(
    private val galleryViewModel: GalleryViewModel
) : PagingDataAdapter<String, RecyclerView.ViewHolder>(DIFF_CALLBACK) {
    companion object {
        /**
         * Both identity and content are plain string equality, so two equal strings in one list
         * count as the same item and a changed item is always treated as a remove plus an insert.
         */
        private val DIFF_CALLBACK = object: DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
        }
    }

    // The ordinal of each entry is used as the RecyclerView view type
    private enum class ViewType { CAMERA, PHOTO, PLACEHOLDER }

    /**
     * The three-way test here must stay in step with onBindViewHolder, or a bind branch will cast
     * a holder of the wrong class.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return (if (item == "camera") {
            ViewType.CAMERA
        } else if (item == null) {
            ViewType.PLACEHOLDER
        } else {
            ViewType.PHOTO
        }).ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (item == "camera") {
            (holder as CameraItemViewHolder).bind(item, galleryViewModel)
        } else if (item == null) {
            (holder as PlaceholderItemViewHolder).bind()
        } else {
            (holder as PhotoItemViewHolder).bind(item, galleryViewModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is always an ordinal produced by getItemViewType, so indexing values() recovers
        // the same enum entry even if the entries are reordered.
        val type = ViewType.values()[viewType]
        return when(type) {
            ViewType.PHOTO -> {
                val binding = LayoutPhotoItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
                PhotoItemViewHolder(binding)
            }
            ViewType.PLACEHOLDER -> {
                val binding = LayoutPlaceholderItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
                PlaceholderItemViewHolder(binding)
            }
            ViewType.CAMERA -> {
                val binding = LayoutCameraItemBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false)
                CameraItemViewHolder(binding)
            }
        }
    }

    class CameraItemViewHolder(
        private val binding: LayoutCameraItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * executePendingBindings applies the new data and vm at once instead of on the next frame,
         * so a recycled holder does not briefly show its previous item.
         */
        fun bind(data: String, galleryViewModel: GalleryViewModel) {
            binding.data = data
            binding.vm = galleryViewModel
            binding.executePendingBindings()
        }
    }

    class PhotoItemViewHolder(
        private val binding: LayoutPhotoItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(data: String, galleryViewModel: GalleryViewModel) {
            binding.data = data
            binding.vm = galleryViewModel
            val packageName = binding.root.context.packageName
            // When StringUtils.matchesText accepts the package name against "melsara", the melsara
            // drawables are used for the select icon and the selected frame, otherwise the default
            // selectors are used; both are set on every bind because holders are recycled.
            if (StringUtils.matchesText(packageName, "melsara", false)) {
                binding.itemSelect.setImageResource(R.drawable.selector_radio_melsara)
                binding.selectedFrame.setBackgroundResource(R.drawable.selector_bg_rect_photo_melsara)
            } else {
                binding.itemSelect.setImageResource(R.drawable.selector_radio)
                binding.selectedFrame.setBackgroundResource(R.drawable.selector_bg_rect_photo)
            }
            binding.executePendingBindings()
        }
    }

    class PlaceholderItemViewHolder(
        private val binding: LayoutPlaceholderItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The placeholder layout has no variables to set, so binding only flushes pending work.
         */
        fun bind() {
            binding.executePendingBindings()
        }
    }
}
