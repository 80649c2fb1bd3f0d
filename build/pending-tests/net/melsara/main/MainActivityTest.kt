package net.melsara.main

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.gallery.PagingGalleryActivity
import net.melsara.hilt.DatabaseModule
import net.melsara.room.model.Category
import net.melsara.room.model.Content
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** The main screen's jobs (J02-J06, J09) through MainActivity with the real MelsaraApp and its Hilt graph. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get().also { main ->
            waitFor { main.items().isNotEmpty() }
        }

    private fun MainActivity.items() = pagerAdapter.asyncListDiffer.currentList

    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("condition not met in time", condition())
    }

    /** The app's buttons share one throttle; each test click comes after its interval. */
    private fun click(view: android.view.View) {
        ShadowLooper.idleMainLooper(Duration.ofMillis(200))
        SystemClock.sleep(200)
        view.performClick()
    }

    @Test
    fun swipeShowsTheNextItemAndBookmarksIt() {
        val main = start()
        val second = main.items()[1]
        main.binding.viewpager.currentItem = 1
        val userDao = DatabaseModule.provideAffirmationUserDB(app).dao
        waitFor { userDao.getBookmark(second.contentData.categoryCode!!)?.item_index == second.contentData.contentIndex }
        assertEquals(second, main.items()[main.binding.viewpager.currentItem])
    }

    @Test
    fun favouriteButtonMarksTheCurrentItem() {
        val main = start()
        val item = main.items()[0]
        click(main.binding.btnFavorite)
        val userDao = DatabaseModule.provideAffirmationUserDB(app).dao
        waitFor { userDao.getProperty(item.contentData.content.contentId)?.favorite == true }
        waitFor { main.binding.btnFavorite.isSelected }
    }

    @Test
    fun dismissButtonHidesTheCurrentItem() {
        val main = start()
        val item = main.items()[0]
        click(main.binding.btnDismiss)
        waitFor { item !in main.items() }
        val userDao = DatabaseModule.provideAffirmationUserDB(app).dao
        waitFor { item.contentData.content.contentId in userDao.getDismissedIds() }
    }

    @Test
    fun shareSendsAnImageAndCopyTakesTheText() {
        val main = start()
        val item = main.items()[0]
        main.shareBitmap(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888))
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        main.copyText()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith(item.contentData.content.mainContent!!))
    }

    @Test
    fun itemPhotosOpenFullScreen() {
        val main = start()
        main.pagerAdapter.onclick!!.invoke(listOf("a.webp", "b.webp"), 1, false)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PagingGalleryActivity::class.java.name, next.component?.className)
        assertEquals(1, next.getIntExtra("start_index", -1))
    }

    @Test
    fun notificationItemIsShownFirst() {
        val content = Content(9001, "From the notification", null, null, null, null, null, null, 1)
        val category = DatabaseModule.provideAffirmationDB(app).dao.getCategories().first()
        val main = start(Intent(app, MainActivity::class.java).putExtra("isNoti", true)
            .putExtra("noti_content", content).putExtra("noti_category", category as Category))
        assertEquals(9001, main.items()[0].contentData.content.contentId)
        assertFalse(main.intent.hasExtra("noti_content"))
        assertTrue((main.binding.viewpager.getChildAt(0) as RecyclerView).adapter === main.pagerAdapter)
    }
}
