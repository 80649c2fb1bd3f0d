package net.melsara.main

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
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
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The main screen's jobs (J02-J07, J09) through MainActivity with the real MelsaraApp and its Hilt graph. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun clearClickThrottle() = resetClickThrottle()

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

    /** The app's buttons share one static click throttle, and each test's clock starts anew: clear it first. */
    private fun click(view: android.view.View) {
        resetClickThrottle()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        view.performClick()
    }

    /** Room refuses the main thread; the test reads the databases from another one. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun swipeShowsTheNextItemAndBookmarksIt() {
        val main = start()
        val second = main.items()[1]
        main.binding.viewpager.currentItem = 1
        val userDao = DatabaseModule.provideAffirmationUserDB(app).dao
        waitFor { io { userDao.getBookmark(second.contentData.categoryCode!!)?.item_index } == second.contentData.contentIndex }
        assertEquals(second, main.items()[main.binding.viewpager.currentItem])
    }

    @Test
    fun slidingPastTheThresholdFinishesAndBookmarksTheNextItem() {
        val main = start()
        val item = main.items()[0]
        val slider = main.binding.slider
        slider.listeners.toList().forEach { it.onPress(slider); it.onSlide(slider, 0.5f); it.onRelease(slider) }
        assertFalse(main.isFinishing)
        slider.listeners.toList().forEach { it.onPress(slider); it.onSlide(slider, 0.9f); it.onRelease(slider) }
        assertTrue(main.isFinishing)
        val userDao = DatabaseModule.provideAffirmationUserDB(app).dao
        waitFor { io { userDao.getBookmark(item.contentData.categoryCode!!)?.item_index } == item.contentData.contentIndex!! + 1 }
    }

    @Test
    fun favouriteButtonMarksTheCurrentItem() {
        val main = start()
        val item = main.items()[0]
        click(main.binding.btnFavorite)
        val userDao = DatabaseModule.provideAffirmationUserDB(app).dao
        waitFor { io { userDao.getProperty(item.contentData.content.contentId)?.favorite } == true }
        waitFor { main.binding.btnFavorite.isSelected }
    }

    @Test
    fun dismissButtonHidesTheCurrentItem() {
        val main = start()
        val item = main.items()[0]
        click(main.binding.btnDismiss)
        waitFor { item !in main.items() }
        val userDao = DatabaseModule.provideAffirmationUserDB(app).dao
        waitFor { item.contentData.content.contentId in io { userDao.getDismissedIds() } }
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
        val holder = main.pagerAdapter.getViewHolderAt(0)!!
        click(holder.inflateImageLayout(1, listOf("a.webp", "b.webp"), false).btnPinch)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PagingGalleryActivity::class.java.name, next.component?.className)
        assertEquals(1, next.getIntExtra("start_index", -1))
    }

    @Test
    fun notificationItemIsShownFirst() {
        val content = Content(9001, "From the notification", null, null, null, null, null, null, 1)
        val category = io { DatabaseModule.provideAffirmationDB(app).dao.getCategories().first() }
        val main = start(Intent(app, MainActivity::class.java).putExtra("isNoti", true)
            .putExtra("noti_content", content).putExtra("noti_category", category as Category))
        assertEquals(9001, main.items()[0].contentData.content.contentId)
        assertFalse(main.intent.hasExtra("noti_content"))
        assertTrue((main.binding.viewpager.getChildAt(0) as RecyclerView).adapter === main.pagerAdapter)
    }
}
