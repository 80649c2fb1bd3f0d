package com.callalin.delivery

import lib.page.core.util.resetClickThrottle
import org.junit.After
import android.app.Activity
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.google.gson.Gson
import java.io.File
import lib.page.core.AppConfig
import lib.page.core.AppContextHolder
import lib.page.core.AppDatabase
import lib.page.core.DeliveryCategory
import lib.page.core.DeliveryDatabase
import lib.page.core.DeliveryUserDbHelper
import lib.page.core.PrefsStore2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Delivery (J18, J19) on a small content database: two categories of two contents each. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class DeliveryTest {
    @After fun clearClickThrottle() = resetClickThrottle()

    @Before
    fun contentDatabase() {
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.applicationInfo.dataDir, "databases/delivery_test.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(
                "CREATE TABLE deliv_subject (subject_code INTEGER, subject_name TEXT, enable INTEGER)",
                "CREATE TABLE deliv_category (type INTEGER, subject_code INTEGER, category_code INTEGER, category_index INTEGER, category_name TEXT, ver INTEGER, enable INTEGER, fix_date INTEGER, default_time TEXT, current INTEGER, icon TEXT)",
                "CREATE TABLE deliv_content (ID INTEGER, category_code INTEGER, content_index INTEGER, enable INTEGER, main_content TEXT)",
                "INSERT INTO deliv_subject VALUES (1, 'Words', 1)",
                "INSERT INTO deliv_category VALUES (1, 1, 1, 1, 'Prayer', 1, 1, 0, '07:30', NULL, 'ic_launcher'), (1, 1, 2, 2, 'Idioms', 1, 1, 0, '08:00', NULL, 'ic_launcher')",
                "INSERT INTO deliv_content VALUES (11, 1, 1, 1, 'pray one'), (12, 1, 2, 1, 'pray two'), (21, 2, 1, 1, 'idiom one'), (22, 2, 2, 1, 'idiom two')",
            ).forEach(db::execSQL)
        }
        // The copy from assets is done: the database above is the device copy.
        PrefsStore2.putInt("DELIV_DB_VERSION", AppContextHolder.DELIVERY_VERSION)
        AppContextHolder.DELIVERY_DB_PATH = "delivery_test.db"
        DeliveryDatabase.reset()
        reopenUserDb()
    }

    /** As after a restart: the settings helper is made again from the files. */
    private fun reopenUserDb() {
        DeliveryUserDbHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun enabled(code: String) =
        DeliveryDatabase.getInstance().categoryDao.getAllDeliveryCategory().first { it["category_code"] == code }["enable"]

    @Test
    fun categoryToggleIsStoredAndSurvivesARestart() {
        assertEquals("1", enabled("2"))
        AppDatabase.getInstance().setCategoryEnable("2", "0")
        reopenUserDb()
        assertEquals("0", enabled("2"))
        assertEquals("1", enabled("1"))
        assertEquals(arrayListOf<Int?>(1), DeliveryUserDbHelper.get().readEnabledCategories())
        AppDatabase.getInstance().setCategoryEnable("2", "1")
        reopenUserDb()
        assertEquals("1", enabled("2"))
    }

    @Test
    fun dueCategoriesAreShownInTurnAndTheReadPositionIsKept() {
        val due = listOf(DeliveryCategory(1, 1), DeliveryCategory(2, 1))
        val intent = Intent(RuntimeEnvironment.getApplication(), DeliveryOthersActivity::class.java)
            .putExtra(DeliveryOthersActivity.KEY_DAILY_OTHERS, Gson().toJson(due))
        val activity = Robolectric.buildActivity(DeliveryOthersActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("pray one", activity.viewModel.content.value!!["main_content"])

        activity.binding.btnNext.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("idiom one", activity.viewModel.content.value!!["main_content"])
        val read = DeliveryUserDbHelper.get().getCategory("1")
        assertEquals("11", read["current"])
        assertTrue(read["read_date"]!!.toLong() > 0)

        // Past the last due category the screen closes with delivery_done.
        activity.binding.btnNext.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(result.resultIntent.getBooleanExtra("delivery_done", false))

        // The category opened again goes on after the content read last.
        val again = Intent(RuntimeEnvironment.getApplication(), DeliveryOthersActivity::class.java)
            .putExtra(DeliveryOthersActivity.KEY_FRAGMENT, "{\"categoryCode\":1,\"type\":1}")
        val next = Robolectric.buildActivity(DeliveryOthersActivity::class.java, again).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("pray two", next.viewModel.content.value!!["main_content"])
    }
}
