/*
 * Exercises the Room databases behind the repositories: the bundled content database built by
 * DatabaseModule, and an in-memory user database built per test. Rows go in through DAOs reached
 * from each repository's database and are read back by id, category and date. The content database
 * file is deleted first, so it is created fresh, and its DAO is queried on a worker thread. The
 * in-memory databases allow main-thread queries. Each test closes its database.
 */
package lib.page.core

import android.app.Application
import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.concurrent.Executors
import net.melsara.hilt.DatabaseModule
import net.melsara.room.AffirmationDB
import net.melsara.room.AffirmationUserDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The queries the explain, own-list edit, worker and search screens run, through the repositories that hand them the DAOs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerQueryTest {
    private val context: Application = RuntimeEnvironment.getApplication()

    @Test
    fun shippedContentDatabaseHasSubjectsAndQuotes() {
        // Deleting by NAME makes provideAffirmationDB create the database afresh, so earlier runs
        // can't change the counts.
        context.deleteDatabase(AffirmationDB.NAME)
        val repository: SubjectRepository = DataRepository(DatabaseModule.provideAffirmationDB(context))
        val dao = repository.database.getDao()
        // Off the main thread, as the screens query it (Dispatchers.IO).
        Executors.newSingleThreadExecutor().submit {
            assertEquals(2, dao.getQuoteCount())
            assertEquals("Quotes", dao.getSubject(AffirmationDao.SUBJECT_QUOTE)?.title)
            assertEquals(1, dao.getSubject(AffirmationDao.SUBJECT_AFFIRMATION)?.type)
            // No subject has id 3, so the lookup gives null.
            assertNull(dao.getSubject(3))
        }.get()
        repository.database.close()
    }

    @Test
    fun ownListRowsAreSavedUpdatedAndCountedByCategory() {
        val db = Room.inMemoryDatabaseBuilder(context, AffirmationUserDB::class.java).allowMainThreadQueries().build()
        val repository = UserRepository(db)
        val row = ContentRow(enterDate = 1L, category = UserDao.CATEGORY_MY_QUOTE, explain = "Keep going", quoteData = "Me", img1 = "content://a")
        // insert returns the new row id; storing it in databaseId makes the later update hit this
        // same row.
        row.databaseId = repository.database.dao.insertContent(row)
        repository.database.dao.insertContent(ContentRow(enterDate = 2L, category = 1004, explain = "Run"))
        repository.database.dao.insertContent(ContentRow(enterDate = 3L, category = 1004, explain = "Read"))

        // The update moves the row to my-content and clears img1, while quoteData must survive.
        row.category = UserDao.CATEGORY_MY_CONTENT
        row.img1 = null
        repository.database.dao.updateContent(row)
        val worker: ContentRepository = repository
        // databaseId is a Long while findById takes an Int. The DAO is reached here through the
        // ContentRepository view of the same repository.
        val stored = worker.database.getDao().findById(row.databaseId.toInt())!!
        assertEquals(UserDao.CATEGORY_MY_CONTENT, stored.category)
        assertNull(stored.img1)
        assertEquals("Me", stored.quoteData)

        // Only the two rows in category 1004 are counted.
        assertEquals(2, repository.getCountByCategory(1004))
        // After the move, the first row counts as my content (1) and no longer as my quote (0).
        assertEquals(1, db.dao.getMyContentCount())
        assertEquals(0, db.dao.getMyQuoteCount())
        assertNull(db.dao.findById(99))
        db.close()
    }

    @Test
    fun searchWordsAndLearnedItemsAreStored() {
        val db = Room.inMemoryDatabaseBuilder(context, AffirmationUserDB::class.java).allowMainThreadQueries().build()
        val first = db.dao.insert(SearchQueryEntity(0, "hope", Date(0)))
        // Id 0 lets the database assign ids, and the same word twice gives two rows numbered first
        // and first + 1.
        val second = db.dao.insert(SearchQueryEntity(0, "hope", Date()))
        assertEquals(first + 1, second)
        // Reads the raw stored column to check that Converters turns its text form back into
        // Date(0).
        db.openHelper.readableDatabase.query("SELECT history_save_date FROM SEARCH_HISTORY WHERE history_id = $first").use {
            it.moveToFirst()
            assertEquals(Date(0), Converters().textToDate(it.getString(0)))
        }

        db.openHelper.writableDatabase.execSQL("INSERT INTO History (item_id, category_code, reg_date) VALUES (1, 1, 100), (2, 1, 200), (3, 2, 300)")
        assertEquals(3, db.dao.countHistorySince(0))
        // Rows dated 100, 200 and 300: since 200 counts 200 and 300, so the bound is inclusive.
        assertEquals(2, db.dao.countHistorySince(200))
        db.close()
    }
}
