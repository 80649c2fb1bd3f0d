/*
 * Opens PagingGalleryActivity with a list of three gallery items and a start index, then checks
 * the pager's current page and the counter text. It checks them first as the screen opens and
 * again after moving to another page. Idling the looper between steps lets the pager's page-change
 * handling update the counter.
 */
package lib.page.core.gallery

import android.content.Intent
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import lib.page.core.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The photo pager opens on the photo the main screen tapped and counts from there. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class PagingGalleryActivityTest {
    @Test
    fun opensAtStartIndexAndCountsPages() {
        val photos = arrayListOf(
            PagingViewModel.GalleryItem("content://photos/1"),
            PagingViewModel.GalleryItem("content://photos/2"),
            PagingViewModel.GalleryItem("content://photos/3")
        )
        // start_index is zero-based: 2 selects the third item, so the counter reads 3 / 3, which
        // is the index plus one over the list size.
        val intent = Intent(RuntimeEnvironment.getApplication(), PagingGalleryActivity::class.java)
            .putExtra("start_index", 2)
            .putExtra("list", photos)
        val activity = Robolectric.buildActivity(PagingGalleryActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val pager: ViewPager2 = activity.binding.pager
        assertEquals(2, pager.currentItem)
        assertEquals("3 / 3", activity.binding.textCount.text.toString())

        // Swiping back updates the counter.
        pager.setCurrentItem(1, false)
        // Idled so that the page change made by setCurrentItem reaches textCount; with
        // smoothScroll false the move is immediate, and index 1 shows as 2 / 3.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2 / 3", activity.binding.textCount.text.toString())
    }
}
