/*
 * Drives the delivery screens under Robolectric against the real app databases. Before each test
 * the shared database, text-to-speech and FileProvider state is cleared, and after each test the
 * click throttle is reset. Tests go through helpers that clear the throttle before a click, run
 * the main looper's queued tasks and walk view trees for text. The cases cover opening a due
 * category from the main screen, the step fragment for each content type, the circle and cross
 * marks, the settings dialog with its toggle and time picker, toggle storage across a reopen, and
 * the read position kept between visits.
 */
package com.callalin.delivery

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.callalin.delivery.view.DeliveryEmotionStepOneFragment
import com.callalin.delivery.view.DeliveryEmotionStepTwo11Fragment
import com.callalin.delivery.view.DeliveryEmotionStepTwoFragment
import com.callalin.delivery.view.DeliveryEtcFragment
import com.callalin.delivery.view.DeliveryFourWordFragment
import com.callalin.delivery.view.DeliveryFunFragment
import com.callalin.delivery.view.DeliveryIdiomFragment
import com.callalin.delivery.view.DeliveryPatternFragment
import com.callalin.delivery.view.DeliveryPrayFragment
import com.callalin.delivery.view.DeliverySoundFragment
import com.callalin.delivery.view.DeliveryTalkFragment
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import lib.page.core.AppDatabase
import lib.page.core.DeliveryCategory
import lib.page.core.DeliveryDatabase
import lib.page.core.DeliveryTimeDialog
import lib.page.core.DeliveryUserDbHelper
import lib.page.core.PrefsStore
import lib.page.core.RichTextSpanner
import lib.page.core.TtsManager
import net.melsara.main.MainActivity
import net.melsara.setting.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

/** Delivery with the real MelsaraApp and the content database the app ships (assets/databases/delivery.sql). */
@RunWith(RobolectricTestRunner::class)
class DeliveryTest {
    /**
     * Runs after every test too, so a last click's throttle state is not left for other test
     * classes.
     */
    @After fun clearClickThrottle() = resetClickThrottle()

    /** Each test has new files: the shared database objects are made again from them, as after a restart. */
    @Before
    fun freshDatabases() {
        // Clearing the private static instance fields by reflection drops objects made against a
        // previous test's application and files.
        DeliveryDatabase.reset()
        reopenUserDb()
        TtsManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps each authority's roots in a static cache, made in an earlier test's files.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Also used inside a test, so that values read afterwards cannot come from the old helper
     * object.
     */
    private fun reopenUserDb() {
        DeliveryUserDbHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Returns the enable column as a string for the first category row with that code; it throws
     * if no row matches.
     */
    private fun enabled(code: String) =
        DeliveryDatabase.getInstance().categoryDao.getAllDeliveryCategory().first { it["category_code"] == code }["enable"]

    /**
     * Runs the main looper's tasks that are due now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The steps' buttons share one static click throttle, and each listener waits 300 ms after a click: clear both first. */
    private fun click(view: View) {
        resetClickThrottle()
        // Moving the clock 400 ms covers the 300 ms wait of any earlier click.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        view.performClick()
        idle()
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about two seconds of real time, for work done off
     * the main thread. The final assert gives the failure message.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            idle()
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("condition not met in time", condition())
    }

    /**
     * setup creates, starts and resumes the activity, and visible attaches its window so its views
     * are laid out.
     */
    private fun open(extra: String, json: String) = Robolectric.buildActivity(
        DeliveryOthersActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), DeliveryOthersActivity::class.java).putExtra(extra, json)
    ).setup().visible().get().also { idle() }

    /**
     * The step fragment currently in container_fragment; the !! fails the test if there is none.
     */
    private fun DeliveryOthersActivity.step(): Fragment = supportFragmentManager.findFragmentById(R.id.container_fragment)!!

    /**
     * Collects every TextView's text in depth-first order, each followed by a newline: a group
     * holding "A" and "B" gives "A\nB\n".
     */
    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString() + "\n"
        is ViewGroup -> (0 until view.childCount).joinToString("") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /**
     * Returns the view and all its descendants in pre-order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun dueCategoryOpensFromTheMainScreenAndTheTalkStepRuns() {
        // The stored time is two days (2 × 86,400,000 ms) in the past, and the test expects the
        // main screen to start DeliveryOthersActivity from it.
        PrefsStore.putLong("REG_DAILY_PRAY", System.currentTimeMillis() - 2 * 86400000L)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // The started intent is replayed into buildActivity, so the delivery screen gets the same
        // extras the main screen sent.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(DeliveryOthersActivity::class.java.name, started.component?.className)
        val activity = Robolectric.buildActivity(DeliveryOthersActivity::class.java, started).setup().visible().get()
        idle()
        val talk = activity.step() as DeliveryTalkFragment
        assertEquals("Could I get a coffee?", activity.viewModel.content.value!!["main_content"])

        // The quiz is the second line; each hint puts its next word in place, and the full answer opens step two.
        repeat(5) { click(talk.binding.btnHint) }
        // The toast count is taken after five hints, so only toasts from the sixth hint are
        // counted.
        val toasts = ShadowToast.shownToastCount()
        click(talk.binding.btnHint)
        // The answer is checked once, with the example line shown too.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals(activity.getString(R.string.delivery_talk_correct), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, talk.binding.btnFunShare.visibility)

        // A tap on a line reads it aloud once the engine is ready (Robolectric's engine reports ready only when told).
        click(talk.viewArray[0].layoutDialog)
        // The last engine created, which the line tap made; its init callback is called by hand.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()!!)
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Could I get a coffee?", tts.lastSpokenText)

        // Saving and sharing finish off the main thread, so each result is polled with waitFor.
        click(talk.binding.btnFunDownload)
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.txt_image_save) }
        click(talk.binding.btnFunShare)
        waitFor { shadowOf(activity).nextStartedActivity?.action == Intent.ACTION_CHOOSER }

        // Next and previous content change the line shown while the talk step stays in place.
        click(activity.binding.btnNextContent)
        assertEquals("Is this seat taken?", activity.viewModel.content.value!!["main_content"])
        assertTrue(activity.step() is DeliveryTalkFragment)
        click(activity.binding.btnPrevContent)
        assertEquals("Could I get a coffee?", activity.viewModel.content.value!!["main_content"])

        // Done: the content read is kept for the category and the screen closes with delivery_done.
        click(activity.binding.btnNext.binding.btnDone)
        // After Done, the category's current value is the content id that was read, 101.
        assertEquals("101", DeliveryUserDbHelper.get().getCategory("1")["current"])
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra("delivery_done", false))
    }

    @Test
    fun everyTypeInTheContentDatabaseOpensItsOwnStep() {
        // Types 9 and 11 both open the emotion step one, and there is no type 8.
        val steps = mapOf(
            1 to DeliveryTalkFragment::class.java, 2 to DeliveryFourWordFragment::class.java, 3 to DeliveryIdiomFragment::class.java,
            4 to DeliveryFunFragment::class.java, 5 to DeliverySoundFragment::class.java, 6 to DeliveryPatternFragment::class.java,
            7 to DeliveryEtcFragment::class.java, 9 to DeliveryEmotionStepOneFragment::class.java, 10 to DeliveryPrayFragment::class.java,
            11 to DeliveryEmotionStepOneFragment::class.java,
        )
        val all = DeliveryDatabase.getInstance().categoryDao.getAllDeliveryCategory()
            .map { DeliveryCategory(it["category_code"]!!.toInt(), it["type"]!!.toInt()) }
        // Set equality fails the test if the database gains or loses a type that the map does not
        // match.
        assertEquals(steps.keys, all.map { it.uiType }.toSet())
        // Every category is passed as JSON, and the loop expects the screen to show them in list
        // order.
        val activity = open(DeliveryOthersActivity.KEY_DAILY_OTHERS, Gson().toJson(all))
        for (category in all) {
            val step = activity.step()
            assertEquals(steps[category.uiType], step.javaClass)
            if (step is DeliveryEmotionStepOneFragment) {
                // Step one lists the feelings; the one picked shows its content on step two, next finishes it.
                click(views(step.binding.layoutAllBtn).first { it.id == R.id.emotion_btn_first })
                // The fragment that step one replaced itself with after the feeling was picked.
                val two = activity.step()
                assertTrue(two is DeliveryEmotionStepTwoFragment || two is DeliveryEmotionStepTwo11Fragment)
                assertTrue(texts(two.requireView()).contains(activity.viewModel.content.value!!["main_content"]!!))
                // This first Done keeps step two on screen (checked next); the Done at the loop's
                // end moves to the next category.
                click(activity.binding.btnNext.binding.btnDone)
                assertEquals(activity.step(), two)
            } else {
                // The idiom step shows the idiom as its picture, with its meaning.
                val key = if (step is DeliveryIdiomFragment) "meaning" else "main_content"
                // Tags are stripped and only the first line is looked for; the talk step is left
                // out of this check.
                val main = RichTextSpanner.stripTags(activity.viewModel.content.value!![key]!!).lines()[0]
                if (step !is DeliveryTalkFragment) assertTrue(main, texts(step.requireView()).contains(main))
                val example = RichTextSpanner.stripTags(activity.viewModel.content.value!!["example1"] ?: "")
                if (step is DeliveryPatternFragment) assertTrue(example, texts(step.requireView()).contains(example))
            }
            click(activity.binding.btnNext.binding.btnDone)
        }
        assertTrue(activity.isFinishing)
        // After a single pass, category 9 records content 1 as read.
        assertEquals("1", DeliveryUserDbHelper.get().getCategory("9")["current"])
    }

    /** A step's circle and cross tags become the coloured marks (O) and (X). */
    @Test
    fun circleAndCrossTagsBecomeMarks() {
        // Only the (O) start and (X) end of the plain text are checked, not the colours.
        val text = RichTextSpanner.parse("<o:#FF8040>right</o> or <x:#FF0000>wrong</x>").toString()
        assertTrue(text, text.startsWith("(O)") && text.endsWith("(X)"))
    }

    @Test
    fun deliverySettingsOpenFromTheMainScreenAndSettings() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main.binding.btnDelivery)
        val dialog = main.supportFragmentManager.findFragmentByTag("delivery_select") as DialogDeliverySetting
        // The first view in pre-order that holds both the "Idioms" title and an underline, which
        // is the row container rather than the title view.
        val row = views(dialog.binding.dynamicContainer)
            .first { it.findViewById<TextView>(R.id.text_item_setting_title)?.text?.toString() == "Idioms" && it.findViewById<View>(R.id.underline) != null }
        // The toggle's click stores the change at once, and enabled reads it back as "0".
        row.findViewById<CheckBox>(R.id.check_item_setting_toggle).performClick()
        assertEquals("0", enabled("3"))
        click(row.findViewById(R.id.field_item_setting_summary))
        val time = ShadowDialog.getLatestDialog() as DeliveryTimeDialog
        // The picker is set to 06:05 and confirmed with the platform OK button, and the value is
        // stored zero-padded as "06:05".
        time.timePicker!!.hour = 6
        time.timePicker!!.minute = 5
        views(time.window!!.decorView).first { it is Button && it.text.toString() == main.getString(android.R.string.ok) }.performClick()
        assertEquals("06:05", DeliveryDatabase.getInstance().categoryDao.getAllDeliveryCategory().first { it["category_code"] == "3" }["default_time"])
        // The row's time field opens the picker again on the time now shown.
        click(row.findViewById(R.id.field_item_setting_summary))
        val again = (ShadowDialog.getLatestDialog() as DeliveryTimeDialog).timePicker!!
        assertEquals(6 to 5, again.hour to again.minute)
        // A click on the row itself opens that category, with KEY_FRAGMENT holding its Gson form.
        click(row)
        // The started intent is read from the application's shadow, not from the main activity's.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(DeliveryOthersActivity::class.java.name, opened.component?.className)
        assertEquals("{\"categoryCode\":3,\"type\":3}", opened.getStringExtra(DeliveryOthersActivity.KEY_FRAGMENT))

        // The settings screen opens the same dialog under the same tag.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        click(settings.binding.delivery.root)
        assertNotNull(settings.supportFragmentManager.findFragmentByTag("delivery_select"))
    }

    @Test
    fun categoryToggleIsStoredAndSurvivesARestart() {
        // Category 2 is toggled through AppDatabase and read back from the content database after
        // the user database is reopened. Category 1 stays enabled, and readEnabledCategories no
        // longer lists 2 while it is off.
        assertEquals("1", enabled("2"))
        AppDatabase.getInstance().setCategoryEnable("2", "0")
        reopenUserDb()
        assertEquals("0", enabled("2"))
        assertEquals("1", enabled("1"))
        assertFalse(DeliveryUserDbHelper.get().readEnabledCategories().contains(2))
        AppDatabase.getInstance().setCategoryEnable("2", "1")
        reopenUserDb()
        assertEquals("1", enabled("2"))
    }

    @Test
    fun dueCategoriesAreShownInTurnAndTheReadPositionIsKept() {
        // A prayer category (10) comes first, then an idiom category (3).
        val activity = open(DeliveryOthersActivity.KEY_DAILY_OTHERS, Gson().toJson(listOf(DeliveryCategory(10, 10), DeliveryCategory(3, 3))))
        assertEquals("Give us this day our daily bread", activity.viewModel.content.value!!["main_content"])
        // Next and back again: the prayer's word shows again after a content without one.
        click(activity.binding.btnNextContent)
        click(activity.binding.btnPrevContent)
        assertEquals(View.VISIBLE, (activity.step() as DeliveryPrayFragment).binding.textWord.visibility)

        click(activity.binding.btnNext.binding.btnDone)
        assertEquals("Break the ice", activity.viewModel.content.value!!["main_content"])
        val read = DeliveryUserDbHelper.get().getCategory("10")
        // Category 10 keeps 1001 as its current content and a positive read date.
        assertEquals("1001", read["current"])
        assertTrue(read["read_date"]!!.toLong() > 0)

        // Past the last due category the screen closes with delivery_done.
        click(activity.binding.btnNext.binding.btnDone)
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(result.resultIntent.getBooleanExtra("delivery_done", false))

        // The category opened again goes on after the content read last.
        val next = open(DeliveryOthersActivity.KEY_FRAGMENT, "{\"categoryCode\":10,\"type\":10}")
        assertEquals("Lead me in the right path", next.viewModel.content.value!!["main_content"])
    }
}
