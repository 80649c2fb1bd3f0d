/*
 * Adapts paged GalleryItem data into three card kinds: a live camera preview, a Glide-loaded
 * image, and a placeholder for positions paging has not loaded yet. getItemViewType turns each
 * item into a ViewType ordinal. onCreateViewHolder turns that ordinal back into the enum to pick a
 * binding. onBindViewHolder casts the holder from the item's own type, so the two mappings must
 * stay in step or the cast fails. The click callbacks given to the constructor are handed to the
 * camera and image holders on every bind.
 */
package lib.page.core.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.camera.view.PreviewView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import lib.page.core.databinding.CardSpecialBinding
import lib.page.core.databinding.LibCoreCardImageBinding
import lib.page.core.util.ViewExtensions.onThrottleClick

class GalleryItemPagingDataAdapter(
    private val onClickCameraItem: () -> Unit,
    private val onClickImageItem: (GalleryItem.Image) -> Unit,
) : PagingDataAdapter<GalleryItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Images are matched by uri alone, so an Image whose isSelected flips counts as the same
         * item with changed contents and is rebound in place rather than removed and reinserted.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GalleryItem>() {
            override fun areItemsTheSame(oldItem: GalleryItem, newItem: GalleryItem): Boolean {
                return if (oldItem is GalleryItem.Image && newItem is GalleryItem.Image) {
                    oldItem.uri == newItem.uri
                } else {
                    // Camera items and mixed pairs use full data-class equality, which also
                    // compares the controller instance; an Image against a Camera is never equal.
                    oldItem == newItem
                }
            }

            override fun areContentsTheSame(oldItem: GalleryItem, newItem: GalleryItem): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * getItem returns null for a position paging has not loaded yet, which becomes a placeholder
     * card.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is GalleryItem.Image -> ViewType.Image
            is GalleryItem.Camera -> ViewType.Camera
            null -> ViewType.Placeholder
        }.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The Int here is the ordinal produced by getItemViewType, so indexing values() recovers
        // the same ViewType.
        return when (ViewType.values()[viewType]) {
            ViewType.Camera -> CameraViewHolder(
                CardSpecialBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            ViewType.Image -> ImageViewHolder(
                LibCoreCardImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
            ViewType.Placeholder -> PlaceholderViewHolder(
                LibCoreCardImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is GalleryItem.Camera -> (holder as CameraViewHolder).bind(item, onClickCameraItem)
            is GalleryItem.Image -> (holder as ImageViewHolder).bind(item, onClickImageItem)
            // The item is always null in this branch, so the placeholder is bound with no uri.
            null -> (holder as PlaceholderViewHolder).bind(item)
        }
    }

    class CameraViewHolder(
        private val binding: CardSpecialBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            item: GalleryItem.Camera,
            onItemClick: () -> Unit,
        ) {

            itemView.apply {
                // findViewTreeLifecycleOwner resolves against itemView, and a view that is not
                // attached may not find an owner yet, so binding waits for attachment. If no owner
                // is found, the controller is not bound, but the preview is still given the
                // controller and shown.
                if (ViewCompat.isAttachedToWindow(this)) {
                    if (item.hasCameraPermission) {
                        item.lifecycleCameraController.apply {
                            findViewTreeLifecycleOwner()?.let { lifecycleOwner -> bindToLifecycle(lifecycleOwner) }
                        }
                        binding.cameraPreview.apply {
                            // COMPATIBLE makes PreviewView render through a TextureView.
                            implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                            controller = item.lifecycleCameraController
                            isVisible = true
                        }
                    }
                } else {
                    // Bind the camera once the view is attached and a lifecycle owner is available
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(view: View) {
                            // Removing the listener first limits the deferred camera binding to
                            // the first attach after this bind.
                            itemView.removeOnAttachStateChangeListener(this)
                            if (item.hasCameraPermission) {
                                item.lifecycleCameraController.apply {
                                    findViewTreeLifecycleOwner()?.let { lifecycleOwner ->
                                        bindToLifecycle(lifecycleOwner)
                                    }
                                }
                                binding.cameraPreview.apply {
                                    implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                                    controller = item.lifecycleCameraController
                                    isVisible = true
                                }
                            }
                        }

                        // Detaching does nothing to the controller.
                        override fun onViewDetachedFromWindow(v: View) {}

                    })
                }
            }

            // Only the icon takes clicks on the camera card, whereas the whole root is clickable
            // on image cards.
            binding.itemIcon.onThrottleClick {
                onItemClick()
            }

            // Applies any pending data-binding changes now rather than on the next frame.
            binding.executePendingBindings()
        }
    }

    class ImageViewHolder(
        private val binding: LibCoreCardImageBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(
            image: GalleryItem.Image,
            onClickImageItem: (GalleryItem.Image) -> Unit,
        ) {
            // The request is tied to the ImageView, so a new load on a recycled holder replaces
            // the earlier one for that view.
            Glide.with(binding.itemImage)
                .load(image.uri)
                .into(binding.itemImage)

            // The listener is set again on every bind so that it captures the image now shown, not
            // one from an earlier bind.
            binding.root.onThrottleClick {
                onClickImageItem(image)
            }

            binding.executePendingBindings()
        }

    }

    /**
     * Reuses the image card layout so that it has the same size as the image it stands in for.
     */
    class PlaceholderViewHolder(
        private val binding: LibCoreCardImageBinding
    ): RecyclerView.ViewHolder(binding.root) {

        fun bind(
            image: GalleryItem.Image?,
        ) {
            Glide.with(binding.itemImage)
                .load(image?.uri)
                .into(binding.itemImage)

            binding.executePendingBindings()
        }
    }

    /**
     * The declaration order sets the ordinals used as RecyclerView view-type ids.
     */
    enum class ViewType {
        Camera,
        Image,
        Placeholder,
    }
}
