package lib.page.core.gallery

import lib.page.core.AppConfig
import lib.page.core.GalleryEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.Executors

/** The photos picked as backgrounds are what the main screen shows in "photo" mode. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class GalleryDatabaseTest {
    @Test
    fun mainScreenGetsAPickedPhotoAndNothingOnceDeleted() {
        // Off the main thread, as the picker and the main screen query it (Dispatchers.IO).
        Executors.newSingleThreadExecutor().submit {
            val dao = GalleryDatabase.getInstance().galleryDao()
            GalleryRepository().removeAll()
            assertNull(dao.getSelectedImage())

            val picked = listOf("content://media/external/images/media/7", "content://media/external/images/media/9")
            dao.insertAll(picked.map { GalleryEntity(uri = it) })
            // Picking a photo again keeps one row.
            dao.insert(GalleryEntity(uri = picked[0]))
            assertEquals(picked.reversed(), dao.getImages(0, 10).map { it.path })
            assertTrue(dao.getSelectedImage()!!.path in picked)

            GalleryRepository().removeAll()
            assertNull(dao.getSelectedImage())
        }.get()
    }
}
