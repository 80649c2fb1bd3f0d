/*
 * Drives GalleryPickerActivity under Robolectric through its view model and its Done button, then
 * checks the gallery database and the activity's result. The first test clears the repository,
 * ticks two photo URIs, unticks one and presses Done. It then polls until a saved row appears and
 * the activity is finishing. The second test starts the screen with a count extra of 1 and checks
 * that a second tap on the ticked photo still empties the selection. Database work runs on a
 * background thread through io, and the main looper is idled between steps so that posted work
 * runs.
 */
package lib.page.core.gallery

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import lib.page.core.AppConfig
import lib.page.core.SelectedGallery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/** Photos ticked in the picker are saved as backgrounds when Done is pressed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class GalleryPickerActivityTest {
    /**
     * Runs after every test, so a click time left behind by the Done click cannot swallow the
     * first click of the next test.
     */
    @After fun clearClickThrottle() = resetClickThrottle()

    /**
     * Runs block on a fresh single-thread executor and waits for its result, keeping database
     * calls off the Robolectric main thread; an exception thrown in block comes back from get
     * wrapped in an ExecutionException.
     */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun doneSavesTheTickedPhotosAndReturnsOk() {
        // Grants image access before the activity is built, so the picker starts as it would for a
        // user who has allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Empties the stored backgrounds, so the later read sees only what this test saved.
        io { GalleryRepository().removeAll() }
        val activity = Robolectric.buildActivity(GalleryPickerActivity::class.java).setup().get()
        val photo = "content://media/external/images/media/5"
        activity.viewModel.onClickItem(photo)
        activity.viewModel.onClickItem("content://media/external/images/media/6")
        // A second tap unticks.
        activity.viewModel.onClickItem("content://media/external/images/media/6")
        shadowOf(Looper.getMainLooper()).idle()
        activity.binding.buttonDone.performClick()

        // Saving runs off the main thread, so the loop polls for up to five seconds. Each round it
        // idles the main looper so the finish posted after the save can run, and it stops once a
        // row exists and the activity is finishing.
        val end = System.currentTimeMillis() + 5000
        var saved = emptyList<String>()
        while ((saved.isEmpty() || !activity.isFinishing) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            saved = io { GalleryDatabase.getInstance().galleryDao().getImages(0, 10).map { it.path } }
        }
        // Only photo 5 is expected: photo 6 was ticked and then unticked, so the saved list holds
        // exactly one path.
        assertEquals(listOf(photo), saved)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun atTheLimitATickedPhotoStillUnticks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // count is set to 1, so the single tick below reaches the limit; the test checks that a
        // tap on the already ticked photo still removes it.
        val intent = Intent(RuntimeEnvironment.getApplication(), GalleryPickerActivity::class.java).putExtra("count", 1)
        val activity = Robolectric.buildActivity(GalleryPickerActivity::class.java, intent).setup().get()
        activity.viewModel.onClickItem("content://media/external/images/media/5")
        shadowOf(Looper.getMainLooper()).idle()
        activity.viewModel.onClickItem("content://media/external/images/media/5")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<SelectedGallery>(), activity.viewModel.selectedGalleries.value)
    }
}
