package lib.page.core.gallery

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide

/** app:image on a gallery page: loads the page's URL or URI with Glide. */
@BindingAdapter("image")
fun ImageView.loadPagingImage(uri: String?) {
    Glide.with(this).load(uri).into(this)
}
