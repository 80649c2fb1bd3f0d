/*
 * Fills the gallery database off the main thread, opens EditBGActivity, and polls the main looper
 * until its view model has loaded the saved photos, then checks the count label and what a tap
 * starts. The second case follows the pick button into GalleryPickerActivity and picks two photos.
 * It then passes the picker's result to the editor through receiveResult, using the intent the
 * editor started. Each wait stops after at most five seconds of wall-clock time.
 */
package net.melsara.setting.background

import android.Manifest
import android.os.Looper
import android.widget.TextView
import lib.page.core.gallery.GalleryPickerActivity
import org.robolectric.RuntimeEnvironment
import lib.page.core.AppConfig
import lib.page.core.GalleryEntity
import lib.page.core.gallery.GalleryDatabase
import lib.page.core.gallery.GalleryRepository
import lib.page.core.gallery.PagingGalleryActivity
import lib.page.core.gallery.PagingViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/** Photos picked from the editor are counted when the picker returns; a tapped saved photo opens full screen at its own position. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class EditBGActivityTest {
    @Test
    fun tappedPhotoOpensTheGalleryAtItsIndex() {
        val uris = (1..3).map { "content://media/external/images/media/$it" }
        // The gallery writes run on a single-thread executor, and get() blocks until they are
        // done, so the editor opens on a filled table.
        Executors.newSingleThreadExecutor().submit {
            GalleryRepository().removeAll()
            GalleryDatabase.getInstance().galleryDao().insertAll(uris.map { GalleryEntity(uri = it) })
        }.get()
        val activity = Robolectric.buildActivity(EditBGActivity::class.java).setup().get()
        val end = System.currentTimeMillis() + 5000
        // Waits until all three saved photos have loaded into selectedItems, or five seconds pass.
        while (activity.viewModel.selectedItems.value.size < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Total 3", activity.findViewById<android.widget.TextView>(net.melsara.R.id.text_total_count).text.toString())

        // Tapping the second loaded item must open the gallery at index 1.
        activity.viewModel.onClickItem(activity.viewModel.selectedItems.value[1])
        shadowOf(Looper.getMainLooper()).idle()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PagingGalleryActivity::class.java.name, started.component?.className)
        assertEquals(1, started.getIntExtra("start_index", -1))
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val list = started.getSerializableExtra("list") as ArrayList<PagingViewModel.PagingItem>
        // The list handed over is the uris in reverse insertion order: media/3, media/2, media/1.
        // Index 1 is therefore media/2.
        assertEquals(uris.reversed(), list.map { it.uri })
    }

    @Test
    fun pickedPhotosAreCountedWhenThePickerReturns() {
        // The image permission is granted before the pick button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Only the table is emptied here, so the count afterwards is exactly the two picked
        // photos.
        Executors.newSingleThreadExecutor().submit { GalleryRepository().removeAll() }.get()
        val editor = Robolectric.buildActivity(EditBGActivity::class.java).setup().get()
        editor.findViewById<android.view.View>(net.melsara.R.id.button_pick_photo).performClick()
        // The started intent is used both to build the picker and as the request when the picker's
        // result is handed back.
        val pick = shadowOf(editor).nextStartedActivity
        val picker = Robolectric.buildActivity(GalleryPickerActivity::class.java, pick).setup().get()
        picker.viewModel.onClickItem("content://media/external/images/media/7")
        picker.viewModel.onClickItem("content://media/external/images/media/8")
        shadowOf(Looper.getMainLooper()).idle()
        picker.binding.buttonDone.performClick()
        val end = System.currentTimeMillis() + 5000
        // This wait and the count wait below share the one five-second deadline set just above.
        while (!picker.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The editor reloads as soon as the result arrives.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val total = editor.findViewById<TextView>(net.melsara.R.id.text_total_count)
        // The label updates after the result arrives, so the test polls until it reads Total 2 or
        // the same deadline passes.
        while (total.text.toString() != "Total 2" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals("Total 2", total.text.toString())
    }
}
