/*
 * Builds a GeneralViewHolder for the paging item layout inside a bare FrameLayout and binds one
 * GalleryItem. It then checks, by identity, that the generated LayoutPagingItemBinding holds that
 * very item and the view model passed when the holder was created.
 */
package lib.page.core.gallery

import android.widget.FrameLayout
import lib.page.core.AppConfig
import lib.page.core.R
import lib.page.core.databinding.LayoutPagingItemBinding
import lib.page.core.util.GeneralViewHolder
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * A gallery page gets its photo and the view model through GeneralViewHolder's numeric
 * data-binding ids (2 = aItem, 34 = aViewModel).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class PagingItemBindingTest {
    @Test
    fun pageBindsItemAndViewModelById() {
        val viewModel = PagingViewModel()
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // The FrameLayout only serves as the parent for inflation; the test expects the view model
        // given here to end up on the binding beside the item supplied later by bind.
        val holder = GeneralViewHolder.create<PagingViewModel.PagingItem>(parent, R.layout.layout_paging_item, viewModel)
        val item = PagingViewModel.GalleryItem("https://cdn.example/app/quote/a.webp")
        holder.bind(item)
        val binding = holder.binding as LayoutPagingItemBinding
        // assertSame checks identity, so a copied or re-created item would fail.
        assertSame(item, binding.aItem)
        assertSame(viewModel, binding.aViewModel)
    }
}
