/*
 * Builds a version-2 user database with raw SQL, then opens it through Room with
 * DatabaseModule.USER_MIGRATIONS. Opening runs each migration up to AffirmationUserDB.VERSION, and
 * Room then checks the resulting schema. The test reads the migrated tables both directly and
 * through the DAO. It checks that the seeded rows kept their values and that added columns got
 * their defaults.
 */
package net.melsara.hilt

import android.app.Application
import lib.page.core.AppConfig
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import net.melsara.room.AffirmationUserDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A version-2 user database on disk goes through Migration2to3..5to6; Room's schema check must pass and the rows survive. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class UserDatabaseMigrationTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    private fun createVersion2(name: String) {
        val file = context.getDatabasePath(name).apply { parentFile?.mkdirs(); delete() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            listOf(
                "CREATE TABLE UserProfile (id INTEGER NOT NULL, name TEXT, PRIMARY KEY(id))",
                "CREATE TABLE Memo (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, text TEXT, date INTEGER NOT NULL)",
                "CREATE TABLE Alarm (id INTEGER NOT NULL, time TEXT, enabled INTEGER, PRIMARY KEY(id))",
                "CREATE TABLE Note (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, item_id INTEGER NOT NULL, category_code INTEGER, text TEXT, reg_date INTEGER NOT NULL)",
                "CREATE TABLE FAVORITE (id INTEGER NOT NULL, favorite INTEGER, isVisible INTEGER, `index` INTEGER, PRIMARY KEY(id))",
                "CREATE TABLE Bookmark (id INTEGER NOT NULL, item_index INTEGER, PRIMARY KEY(id))",
                "CREATE TABLE MyContent (reg_date INTEGER NOT NULL, category_code INTEGER NOT NULL, main_content TEXT, is_dismiss INTEGER, is_favorite INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)",
                "INSERT INTO FAVORITE (id, favorite, isVisible, `index`) VALUES (5, 1, 0, 3)",
                "INSERT INTO Bookmark (id, item_index) VALUES (101, 7)",
                "INSERT INTO MyContent (reg_date, category_code, main_content, is_dismiss, is_favorite) VALUES (1000, 1003, 'Be brave', 0, 1)",
                "PRAGMA user_version = 2",
            ).forEach { db.execSQL(it) }
        }
    }

    @Test
    fun version2MigratesToCurrentSchemaKeepingRows() {
        createVersion2("migrate.db")
        // build does not open the file yet. The migrations run on the first open, at
        // writableDatabase below.
        val room = Room.databaseBuilder(context, AffirmationUserDB::class.java, "migrate.db")
            .addMigrations(*DatabaseModule.USER_MIGRATIONS)
            .allowMainThreadQueries()
            .build()
        // Opening runs the migrations and then Room's validation of every entity table.
        val db = room.openHelper.writableDatabase
        assertEquals(AffirmationUserDB.VERSION, db.version)

        // FAVORITE's row 5 should now be in PROPERTY. favorite, isVisible and index carry over as
        // 1, 0 and 3, subject_code reads 1, and category_code stays null.
        db.query("SELECT favorite, isVisible, `index`, subject_code, category_code FROM PROPERTY WHERE id = 5").use {
            it.moveToFirst()
            assertEquals(listOf(1, 0, 3, 1), (0..3).map(it::getInt))
            assertFalse(it.isNull(0)); assertEquals(true, it.isNull(4))
        }
        // The old FAVORITE table must no longer exist in sqlite_master.
        db.query("SELECT COUNT(*) FROM sqlite_master WHERE name = 'FAVORITE'").use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
        // Bookmark keeps item_index 7 for id 101 and gains a random_index column that reads 0 for
        // the existing row.
        db.query("SELECT item_index, random_index FROM Bookmark WHERE id = 101").use {
            it.moveToFirst(); assertEquals(7, it.getInt(0)); assertEquals(0, it.getInt(1))
        }
        // MyContent's only row got id 1 from AUTOINCREMENT, so findById(1) returns it.
        // main_content maps to explain, category_code to category, and is_favorite 1 to true. img1
        // is null because no version-2 column supplied it.
        val own = room.dao.findById(1)!!
        assertEquals("Be brave", own.explain)
        assertEquals(1003, own.category)
        assertNull(own.img1)
        assertEquals(true, own.isFavorite)
        assertEquals(1, room.dao.getMyQuoteCount())
        room.close()
    }
}
