/*
 * Seeds the gallery table with PAGE_SIZE + 5 image rows, then checks that EditBGViewModel shows
 * the newest page first, that loadMore appends the rest down to the oldest, and that removeAll
 * empties both the shown list and the database. The view model's work is awaited with waitFor,
 * which idles Robolectric's main looper between checks.
 */
package net.melsara.setting.background

import android.os.Looper
import lib.page.core.AppConfig
import lib.page.core.GalleryEntity
import lib.page.core.gallery.GalleryDatabase
import lib.page.core.gallery.GalleryRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/** The background editor pages through the saved photos and "delete all" empties them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class EditBGViewModelTest {
    /**
     * Runs the block on a new single-thread executor and blocks until it ends, so the database
     * work runs off the test's thread; get() rethrows any failure, including a failed assertion
     * inside the block.
     */
    private fun io(block: () -> Unit) = Executors.newSingleThreadExecutor().submit(block).get()

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Gives up silently after five seconds, so the assertion that follows reports the failure.
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun loadsPagesNewestFirstAndRemoveAllEmptiesTheDatabase() {
        val total = EditBGViewModel.PAGE_SIZE + 5
        io {
            GalleryRepository().removeAll()
            GalleryDatabase.getInstance().galleryDao()
                .insertAll((1..total).map { GalleryEntity(uri = "content://media/external/images/media/$it") })
        }
        val vm = EditBGViewModel(GalleryRepository())
        waitFor { vm.selectedItems.value.isNotEmpty() }
        assertEquals(EditBGViewModel.PAGE_SIZE, vm.selectedItems.value.size)
        assertEquals("content://media/external/images/media/$total", vm.selectedItems.value.first().path)

        vm.loadMore()
        waitFor { vm.selectedItems.value.size == total }
        assertEquals("content://media/external/images/media/1", vm.selectedItems.value.last().path)

        vm.removeAll()
        waitFor { vm.selectedItems.value.isEmpty() }
        assertEquals(0, vm.selectedItems.value.size)
        io { assertEquals(null, GalleryDatabase.getInstance().galleryDao().getSelectedImage()) }
    }
}
