package lib.page.core.gallery

import android.view.View
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide

/** app:image on a gallery page: loads the page's URL or URI with Glide. */
@BindingAdapter("image")
fun ImageView.loadPagingImage(uri: String?) {
    Glide.with(this).load(uri).into(this)
}

/** app:photoUri with app:selection on a gallery picker photo: selected while the photo is ticked. */
@BindingAdapter("photoUri", "selection")
fun View.setPhotoSelected(uri: String?, selection: GalleryViewModel?) {
    isSelected = selection?.selectedGalleries?.value?.any { it.uri == uri } == true
}
