/*
 * Starts MainActivity with real data and waits for the pager list to fill. It then drives swipes,
 * the slider, buttons and intents, and checks the views, the notification and the user database.
 * waitFor polls because items and database writes finish off the main thread. Database reads go
 * through io on another thread. click clears the static throttle before each tap, and @After
 * clears it again.
 */
package net.melsara.main

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Job
import lib.page.core.gallery.PagingGalleryActivity
import net.melsara.hilt.DatabaseModule
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentCallbacks2
import android.view.View
import androidx.core.view.isVisible
import lib.page.core.BaseService
import lib.page.core.PrefsStore
import lib.page.core.permissions.CommonPermissionBottomSheetDialog
import lib.page.core.util.Utils
import net.melsara.category.CategoryActivity
import net.melsara.dialog.DialogShareCopyDownload
import net.melsara.lockscreen.ScreenService
import org.junit.Assert.assertNull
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

/** The main screen's jobs through MainActivity with the real MelsaraApp and its Hilt graph. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Each test goes on only once the adapter's list has items, so lookups by index do not hit an
     * empty list.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get().also { main ->
            waitFor { main.items().isNotEmpty() }
        }

    /**
     * This is the list AsyncListDiffer has committed, which can lag behind the view model's
     * contents.
     */
    private fun MainActivity.items() = pagerAdapter.asyncListDiffer.currentList

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the looper before each
     * check. The last assert reports a timeout instead of returning quietly.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("condition not met in time", condition())
    }

    /** The app's buttons share one static click throttle, and each test's clock starts anew: clear it first. */
    private fun click(view: android.view.View) {
        resetClickThrottle()
        // Advancing the main looper 200 ms lets delayed work that is due run before the tap.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        view.performClick()
    }

    /** Room refuses the main thread; the test reads the databases from another one. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun swipeShowsTheNextItemAndBookmarksIt() {
        val main = start()
        val second = main.items()[1]
        // Moving to position 1 should save that item's content index as the bookmark for its
        // category code.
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
        // A slide to 0.5 stays below the threshold and the activity keeps running. A slide to 0.9
        // finishes it and saves the first item's index plus one as the bookmark.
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
        // The favorite flag goes into the property row keyed by content id. It is written off the
        // main thread, hence the polling.
        waitFor { io { userDao.getProperty(item.contentData.content.contentId)?.favorite } == true }
        waitFor { main.binding.btnFavorite.isSelected }
        // The button fades out and the bookmark animation takes its place.
        val lottie = main.binding.lottieBookmark
        waitFor { main.binding.btnFavorite.alpha == 0f && lottie.isVisible && lottie.composition != null }
    }

    @Test
    fun dismissButtonHidesTheCurrentItem() {
        val main = start()
        val item = main.items()[0]
        click(main.binding.btnDismiss)
        // The dismissed item must leave the adapter list, and its content id must join the DAO's
        // dismissed ids.
        waitFor { item !in main.items() }
        val userDao = DatabaseModule.provideAffirmationUserDB(app).dao
        waitFor { item.contentData.content.contentId in io { userDao.getDismissedIds() } }
    }

    /** Rebinding a row keeps one commentary-button collection running for it. */
    @Test
    fun reboundRowKeepsOneCommentaryCollection() {
        val main = start()
        val row = (main.binding.viewpager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!
        val scope = row.itemView.findViewTreeLifecycleOwner()!!.lifecycleScope
        // Counts the active child jobs of the row's lifecycle scope. Five rebinds must not raise
        // the count above what the first bind left.
        fun running() = scope.coroutineContext[Job]!!.children.count { it.isActive }
        val before = running()
        repeat(5) { main.pagerAdapter.onBindViewHolder(row, 0) }
        ShadowLooper.idleMainLooper()
        assertTrue("${running()} > $before", running() <= before)
    }

    @Test
    fun shareSendsAnImageAndCopyTakesTheText() {
        val main = start()
        val item = main.items()[0]
        // Hiding the app's screen leaves sharing on.
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        val sheet = openShareSheet(main)
        assertEquals(listOf("Share image", "Copy text", "Save to gallery"),
            with(sheet.binding) { listOf(btnShare, btnCopy, btnDownload) }.map { it.text.toString() })
        click(sheet.binding.btnShare)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a send intent of type image/png, which is the captured screen.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        // The controls are back after the capture.
        assertEquals(View.VISIBLE, main.binding.groupShare.visibility)
        // With memory critical, sharing the screen is turned off.
        main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        click(openShareSheet(main).binding.btnShare)
        assertNull(shadowOf(main).nextStartedActivity)
        // The clipboard text must start with the item's main content; more text may follow it.
        main.copyText()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertTrue(clip.getItemAt(0).text.startsWith(item.contentData.content.mainContent!!))
    }

    /**
     * Opens the sheet with the share button and finds it by fragment tag once the transaction has
     * run.
     */
    private fun openShareSheet(main: MainActivity): DialogShareCopyDownload {
        click(main.binding.btnShare)
        ShadowLooper.idleMainLooper()
        return main.supportFragmentManager.findFragmentByTag("DialogShareCopyDownload") as DialogShareCopyDownload
    }

    @Test
    fun itemPhotosOpenFullScreen() {
        val main = start()
        val holder = main.pagerAdapter.getViewHolderAt(0)!!
        // Two photo names at index 1: the pinch button must open PagingGalleryActivity with
        // start_index 1. The default of -1 would show that the extra is missing.
        click(holder.inflateImageLayout(1, listOf("a.webp", "b.webp"), false).btnPinch)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(PagingGalleryActivity::class.java.name, next.component?.className)
        assertEquals(1, next.getIntExtra("start_index", -1))
    }

    @Test
    fun notificationShowsTheItemLastSeenAndOpensItFirst() {
        // Creating and starting ScreenService posts the notification under SERVICE_NOTI_ID, which
        // posted() reads back.
        Robolectric.buildService(ScreenService::class.java).create().startCommand(0, 1)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun posted() = notifications.getNotification(BaseService.SERVICE_NOTI_ID)
        fun shown(key: String) = posted()?.extras?.getCharSequence(key)?.toString()
        // A copy: the host updates the pending intent's own Intent in place when the notification is posted again.
        fun tap() = start(Intent(shadowOf(posted().contentIntent).savedIntent))

        // Before any item is seen the notification is empty, and its tap opens the plain list.
        waitFor { shown(Notification.EXTRA_TEXT) == "" }
        val main = tap()
        val count = main.items().size
        click(main.binding.btnDismiss)
        // Both the view model's contents and the adapter list must drop by one. The extra 200 ms
        // idle checks that the count does not come back.
        waitFor { main.viewModel.contents.value.size == count - 1 && main.items().size == count - 1 }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(count - 1, main.items().size)

        // The main screen refreshes the notification with each item seen.
        main.binding.viewpager.currentItem = 2
        val seen = main.items()[2]
        // The text and title follow the item at pager position 2: its main content and its
        // category name.
        waitFor { shown(Notification.EXTRA_TEXT) == seen.contentData.content.mainContent }
        assertEquals(seen.category?.categoryName, shown(Notification.EXTRA_TITLE))

        val opened = tap()
        // Opening from the notification puts the last-seen item first and removes the noti_content
        // extra. It also leaves the pager's inner RecyclerView bound to the activity's own
        // adapter.
        assertEquals(seen.contentData.content.contentId, opened.items()[0].contentData.content.contentId)
        assertFalse(opened.intent.hasExtra("noti_content"))
        assertTrue((opened.binding.viewpager.getChildAt(0) as RecyclerView).adapter === opened.pagerAdapter)
    }

    @Test
    fun lockScreenStartShowsTheClockAndTheCover() {
        // COVER_MAIN on means the items are shown directly; off, the cover comes first.
        PrefsStore.putBoolean("COVER_MAIN", false)
        fun lockScreen() = Intent(app, MainActivity::class.java).putExtra("LOCK_SCREEN_KEY", true)
        fun MainActivity.cover() = supportFragmentManager.findFragmentByTag("CoverContentFragment")

        // Starting straight onto the lock screen shows the cover fragment and the clock, with the
        // empty view hidden.
        val locked = start(lockScreen())
        waitFor { locked.cover() != null && locked.binding.layoutClock.isVisible }
        assertFalse(locked.binding.fieldEmpty.isVisible)

        // Already open: the lock screen's intent arrives through onNewIntent, between onPause and onResume as on a device.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().visible()
        val main = controller.get()
        waitFor { main.items().isNotEmpty() }
        assertNull(main.cover())
        assertFalse(main.binding.layoutClock.isVisible)
        // On the instance already running, the cover and clock must appear after this pause,
        // newIntent, resume order.
        controller.pause().newIntent(lockScreen()).resume()
        waitFor { main.cover() != null && main.binding.layoutClock.isVisible }
    }

    @Test
    fun laterOnTheCategorySheetOpensTheCategories() {
        // The first permission request was answered; the lock-screen permissions are still missing.
        PrefsStore.putBoolean(Utils.CONST_ONETIME_REQUEST_DONE, true)
        val main = start()
        click(main.binding.btnCategory)
        ShadowLooper.idleMainLooper()
        // The category button opens the permission sheet tagged permissionDialog, and that sheet's
        // later button is visible.
        val sheet = main.supportFragmentManager.findFragmentByTag("permissionDialog") as CommonPermissionBottomSheetDialog
        assertTrue(sheet.binding.btnLater.isVisible)
        click(sheet.binding.btnLater)
        ShadowLooper.idleMainLooper()
        assertEquals(CategoryActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // From now on the button opens the categories directly.
        click(main.binding.btnCategory)
        assertEquals(CategoryActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }
}
