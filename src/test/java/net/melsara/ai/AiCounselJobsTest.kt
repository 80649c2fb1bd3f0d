/*
 * Drives the AI counsellor end to end through real activities and fragments. openAi starts
 * MainActivity, taps its AI button and builds AiCounselActivity from the intent it launched; ask
 * types a question, sends it and waits until the response screen shows the full answer. Before
 * each test, Firebase is started if needed and a fresh LanguageModelServer's URL goes into
 * NetworkModule; afterwards the server is stopped, the click throttle cleared and the question
 * database closed. The server's recorded requests let tests check the prompt, and history reads
 * stored questions through Room on a worker thread. Almost every step goes through waitFor, which
 * idles the looper in 16 ms slices.
 */
package net.melsara.ai

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import lib.page.core.UserDao
import lib.page.core.util.resetClickThrottle
import net.melsara.R
import net.melsara.ai.data.database.user.UserAiQuestionDatabase
import net.melsara.ai.data.network.di.NetworkModule
import net.melsara.ai.data.database.user.entity.QuestionUserContent
import net.melsara.ai.ui.CounselResponseFragment
import net.melsara.ai.ui.AnimatedCounselorDialogFragment
import net.melsara.ai.ui.ChooseCounselorDialogFragment
import net.melsara.ai.ui.ProfileFragment
import net.melsara.ai.ui.QuestionHistoryFragment
import net.melsara.ai.ui.ReselectCounselorDialogFragment
import net.melsara.ai.ui.adapter.QuestionUserContentPagingDataAdapter
import net.melsara.ai.ui.adapter.StyleAdapter
import net.melsara.ai.ui.RequestAnotherCounselFragment
import net.melsara.ai.ui.RequestCounselFragment
import net.melsara.ai.ui.RequestFollowUpQuestionDialogFragment
import net.melsara.ai.ui.dialog.ChooseJobDialogFragment
import net.melsara.hilt.DatabaseModule
import net.melsara.main.MainActivity
import net.melsara.stub.LanguageModelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The AI counsellor's jobs with the real MelsaraApp and its Hilt graph, from MainActivity's AI
 * button (and, for the commentary, from the main item's commentary button), against the local language-model stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class AiCounselJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: LanguageModelServer

    /**
     * Firebase has to exist before any activity starts, and the server URL has to be in
     * NetworkModule before any screen asks for an answer.
     */
    @Before
    fun startServer() {
        startFirebase()
        server = LanguageModelServer().start()
        NetworkModule.baseGptUrl = server.url
    }

    @After
    fun stopServer() {
        server.stop()
        resetClickThrottle()
        UserAiQuestionDatabase.close()
    }

    @Test
    fun j24_askTypedOrPopularQuestionAndKeepItInHistory() {
        val ai = openAi()
        val request = waitForFragment<RequestCounselFragment>(ai)
        // Before any text is entered, the submit button is disabled.
        assertFalse("an empty question cannot be sent", request.binding.btnSubmit.isEnabled)
        val popular = request.binding.popularList
        // Waits until the popular list has items and its first row is laid out, since
        // findViewHolderForAdapterPosition returns null for rows that are not attached yet.
        waitFor { (popular.adapter?.itemCount ?: 0) > 0 && popular.findViewHolderForAdapterPosition(0) != null }
        click(popular.findViewHolderForAdapterPosition(0)!!.itemView)
        // Tapping a popular question fills the edit box, and that enables submit.
        waitFor { request.binding.editQuestion.text.isNotEmpty() && request.binding.btnSubmit.isEnabled }

        val response = ask(ai, "I feel tired")
        assertTrue(response.binding.content1Text.text.contains("I feel tired"))
        assertEquals("I can face I feel tired calmly.", response.binding.affirmation1Text.text.toString())
        assertEquals("Well begun is half done. — Aristotle", response.binding.lifeQuote1Text.text.toString())
        assertEquals("Who could help me with I feel tired?", response.binding.relevantQuestion2Text.text.toString())
        // The answer is stored asynchronously, so history is polled until the question and its
        // first affirmation appear.
        waitFor { history().any { it.question == "I feel tired" && it.affirmation1 == "I can face I feel tired calmly." } }
    }

    @Test
    fun j25_commentaryOfTheMainItem() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The pager's items load asynchronously; ViewPager2's inner RecyclerView is read only once
        // the list is non-empty.
        waitFor { main.pagerAdapter.asyncListDiffer.currentList.isNotEmpty() }
        val pager = main.binding.viewpager.getChildAt(0) as RecyclerView
        // The page on screen, whichever item the saved bookmark put there.
        val holder = waitForNotNull { pager.getChildAt(0)?.let { pager.getChildViewHolder(it) } }
        // absoluteAdapterPosition maps the page on screen back to its item, so the expected text
        // comes from whichever item is showing.
        val item = main.pagerAdapter.asyncListDiffer.currentList[holder.absoluteAdapterPosition]
        click(holder.itemView.findViewById(R.id.view_commentary))
        // The commentary button starts AiCounselActivity, and that intent is replayed into a new
        // activity.
        val intent = waitForNotNull { shadowOf(main).nextStartedActivity }
        val ai = Robolectric.buildActivity(AiCounselActivity::class.java, intent).setup().visible().get()
        val response = waitForFragment<CounselResponseFragment>(ai)
        // As in waitForAnswer, a non-empty third related question marks the answer as complete.
        waitFor { response.binding.relevantQuestion3Text.text.isNotEmpty() }
        // The main content is trimmed and stripped of one trailing full stop before matching,
        // because the question and the answer embed it inside other text.
        val text = item.contentData.content.mainContent!!.trim().removeSuffix(".")
        assertTrue(response.binding.questionText.text.contains(text))
        assertTrue(response.binding.content1Text.text.contains(text))
    }

    @Test
    fun j26_followUpEditAndAnotherCounselor() {
        val ai = openAi()
        var response = ask(ai, "I cannot sleep")
        waitFor { history().any { it.question == "I cannot sleep" } }
        // The first related question is kept so it can be compared with the text the follow-up
        // dialog is prefilled with.
        val suggested = response.binding.relevantQuestion1Text.text.toString()
        click(response.binding.relevantQuestion1Text)
        val followUp = waitForFragment<RequestFollowUpQuestionDialogFragment>(ai)
        assertEquals(suggested, followUp.binding.editQuestion.text.toString())
        click(followUp.binding.btnSubmit)
        response = waitForAnswer(ai, suggested)
        assertTrue("the conversation so far goes with a follow-up", server.requests.last().contains("name what you feel"))
        // The follow-up shares the first question's groupId, so that group must hold exactly two
        // rows; the first row's groupId is looked up again on every poll.
        waitFor { history().count { it.groupId == history().first { h -> h.question == "I cannot sleep" }.groupId } == 2 }

        click(response.binding.btnAnotherCounsel)
        val another = waitForFragment<RequestAnotherCounselFragment>(ai)
        // The another-counsel screen opens with the last question prefilled.
        waitFor { another.binding.editQuestion.text.toString() == suggested }
        another.binding.editQuestion.setText("I still cannot sleep")
        // Editing the text switches the editor button's label to the ai_rollback string.
        waitFor { another.binding.btnEditor.text.toString() == app.getString(R.string.ai_rollback) }
        click(another.binding.btnSubmit)
        response = waitForAnswer(ai, "I still cannot sleep")
        assertTrue(response.binding.content1Text.text.contains("I still cannot sleep"))
    }

    @Test
    fun j26_anotherCounselorAnswersTheSameQuestion() {
        val ai = openAi()
        val response = ask(ai, "I feel lost")
        // The chips under the answer offer the other counsellors.
        val chip = waitForNotNull {
            // Searches the laid-out chips for a RegenerateResponseViewHolder whose binding already
            // holds a style, skipping chips that are not bound yet.
            val chips = response.binding.styleList
            (0 until chips.childCount).map { chips.getChildViewHolder(chips.getChildAt(it)) }
                .filterIsInstance<StyleAdapter.RegenerateResponseViewHolder>().firstOrNull { it.binding.typedStyle != null }
        }
        val style = chip.binding.typedStyle!!
        click(chip.itemView)
        click(waitForFragment<ReselectCounselorDialogFragment>(ai).binding.btnRegenerate)
        // requestsBefore = 1 makes the wait need a second server request, because the question
        // shown on screen is the same as for the first answer.
        waitForAnswer(ai, "I feel lost", requestsBefore = 1)
        // The prompt names the chosen style as "Style : id - ", so the recorded request shows
        // which counsellor was asked.
        assertTrue(server.requests.last().contains("Style : ${style.id} - "))
        waitFor { history().any { it.question == "I feel lost" && it.counselorId == style.id } }
    }

    @Test
    fun j27_saveSuggestedSentenceToMyList() {
        val response = ask(openAi(), "I worry about work")
        // The save icon is awaited until it becomes visible before it is tapped.
        waitFor { response.binding.affirmation1ImageView.visibility == View.VISIBLE }
        click(response.binding.affirmation1ImageView)
        val dao = DatabaseModule.provideAffirmationUserDB(app).dao
        // Counts run through io because Room rejects queries on the main thread; each saved
        // sentence must appear exactly once under its category.
        waitFor { io { dao.countByMainContent(UserDao.CATEGORY_MY_CONTENT, "I can face I worry about work calmly.") } == 1 }
        click(response.binding.lifeQuote1Image)
        // The quote is expected to be stored without its attribution: only "Well begun is half
        // done.", not the whole line shown on screen.
        waitFor { io { dao.countByMainContent(UserDao.CATEGORY_MY_QUOTE, "Well begun is half done.") } == 1 }
    }

    @Test
    fun j28_rateGiveOpinionAndCopy() {
        val ai = openAi()
        val response = ask(ai, "I am lonely")
        waitFor { history().any { it.question == "I am lonely" } }
        click(response.binding.fieldGood)
        // Tapping Good is expected to store evaluate 2 for that question.
        waitFor { history().first { it.question == "I am lonely" }.evaluate == 2 }
        click(response.binding.btnReport)
        response.binding.editOpinion.setText("Helpful")
        click(response.binding.btnSubmitOpinion)
        waitFor { history().first { it.question == "I am lonely" }.opinion == "Helpful" }

        click(response.binding.btnCopy)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy is expected to put text containing the first affirmation on the clipboard.
        waitFor { clipboard.primaryClip?.getItemAt(0)?.text?.contains("I can face I am lonely calmly.") == true }
    }

    @Test
    fun j29_historyOpenDeleteOneAndDeleteAll() {
        val dao = UserAiQuestionDatabase.getInstance(app).dao
        // Two past questions go straight into the database before the screen opens; insert is a
        // suspend call, hence runBlocking on the worker thread.
        io { runBlocking { listOf("Why am I sad", "How do I rest").forEach { dao.insert(QuestionUserContent(question = it, content1 = "Stored answer to $it")) } } }
        val ai = openAi()
        click(waitForFragment<RequestCounselFragment>(ai).binding.btnHistory)
        val list = waitForFragment<QuestionHistoryFragment>(ai)
        click(waitForRow(list, "Why am I sad").itemView)
        val response = waitForFragment<CounselResponseFragment>(ai)
        waitFor { response.binding.content1Text.text.toString() == "Stored answer to Why am I sad" }
        // No request reached the server, so the shown answer came from the stored row.
        assertTrue("a past answer is shown as stored, not asked again", server.requests.isEmpty())

        // Back returns to the history list; the list fragment found earlier is used again
        // afterwards.
        ai.onBackPressedDispatcher.onBackPressed()
        click(waitForFragment<QuestionHistoryFragment>(ai).binding.btnEdit)
        click(waitForRow(list, "How do I rest", editMode = true).binding.imageView4)
        waitFor { history().map { it.question } == listOf("Why am I sad") }
        click(list.binding.btnDeleteAll)
        // Delete all asks for confirmation in a child dialog tagged DialogAlert2Button, and
        // btn_right confirms it.
        val confirm = waitForNotNull { list.childFragmentManager.findFragmentByTag("DialogAlert2Button")?.view }
        click(confirm.findViewById(R.id.btn_right))
        waitFor { history().isEmpty() }
    }

    @Test
    fun j30_chooseTheCounselorStyle() {
        val ai = openAi()
        val request = waitForFragment<RequestCounselFragment>(ai)
        click(request.binding.btnCounselor)
        val sheet = waitForFragment<ChooseCounselorDialogFragment>(ai)
        // Picks a style row that is not the current selection, so that choosing it changes the
        // counsellor.
        val row = waitForNotNull {
            val rows = sheet.binding.recyclerView
            (0 until rows.childCount).map { rows.getChildViewHolder(rows.getChildAt(it)) }
                .filterIsInstance<StyleAdapter.LocalSettingViewHolder>().firstOrNull { it.binding.typedStyle?.isSelected == false }
        }
        val style = row.binding.typedStyle!!
        click(row.itemView)
        val intro = waitForFragment<AnimatedCounselorDialogFragment>(ai)
        waitFor { request.binding.btnCounselor.text.toString() == style.name }
        // Robolectric never makes the introduction's drawable visible in its dialog window, so its animation
        // does not run to its end here: back (in the dialog's own window) closes it.
        intro.dialog!!.cancel()
        waitFor { shown<AnimatedCounselorDialogFragment>(ai) == null }
        ask(ai, "Which way now")
        // The next question's prompt carries the chosen style's id.
        assertTrue(server.requests.last().contains("Style : ${style.id} - "))
    }

    @Test
    fun j31_profileIsSentWithQuestions() {
        val ai = openAi()
        click(waitForFragment<RequestCounselFragment>(ai).binding.btnProfile)
        val profile = waitForFragment<ProfileFragment>(ai)
        val binding = profile.view!!
        click(binding.findViewById(R.id.btn_woman))
        click(binding.findViewById(R.id.btn_age30))
        binding.findViewById<android.widget.EditText>(R.id.edit_nickname).setText("Mina")
        click(binding.findViewById(R.id.btn_job))
        val job = waitForFragment<ChooseJobDialogFragment>(ai)
        click(job.binding.fieldStudent)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The profile choices go to the default SharedPreferences: job and nickname as strings and
        // age as an int, with btn_age30 storing 30.
        waitFor { prefs.getString("USER_JOB", "") == "Student" && prefs.getString("USER_NICKNAME", "") == "Mina" }
        assertEquals(30, prefs.getInt("USER_AGE", 0))
        waitFor { binding.findViewById<android.widget.TextView>(R.id.btn_job).text.toString() == "Student" }

        ai.onBackPressedDispatcher.onBackPressed()
        ask(ai, "Who am I")
        // The request must carry the whole profile on one line:
        // Gender:Female,Job:Student,Age:30,Name:Mina.
        assertTrue(server.requests.last().contains("Gender:Female,Job:Student,Age:30,Name:Mina"))
    }

    /** MainActivity's AI button opens the counsellor (no ad fills here). */
    private fun openAi(): AiCounselActivity {
        // Each call builds a new MainActivity, whose record of started activities supplies the
        // AiCounselActivity intent.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        click(main.binding.startAi)
        val intent = waitForNotNull { shadowOf(main).nextStartedActivity }
        return Robolectric.buildActivity(AiCounselActivity::class.java, intent).setup().visible().get()
    }

    /** Types [question] on the request screen, sends it and waits for the whole answer. */
    private fun ask(ai: AiCounselActivity, question: String): CounselResponseFragment {
        val request = waitForFragment<RequestCounselFragment>(ai)
        request.binding.editQuestion.setText(question)
        waitFor { request.binding.btnSubmit.isEnabled }
        click(request.binding.btnSubmit)
        return waitForAnswer(ai, question)
    }

    /**
     * requestsBefore = -1 turns off the request-count check; any other value also requires more
     * recorded requests than that number.
     */
    private fun waitForAnswer(ai: AiCounselActivity, question: String, requestsBefore: Int = -1): CounselResponseFragment {
        var response: CounselResponseFragment? = null
        waitFor {
            // Reads the latest shown response fragment on every poll, since navigation may replace
            // it with a new instance.
            response = shown(ai)
            // The answer counts as complete when the shown question matches and the third related
            // question has text.
            response?.binding?.let { it.questionText.text.toString() == question && it.relevantQuestion3Text.text.isNotEmpty() } == true &&
                (requestsBefore < 0 || server.requests.size > requestsBefore)
        }
        return response!!
    }

    /** The history row that shows [question] (with its delete mark in edit mode), once the paged list has laid it out. */
    private fun waitForRow(list: QuestionHistoryFragment, question: String, editMode: Boolean = false) = waitForNotNull {
        // Takes only rows whose delete-mark visibility agrees with editMode, so a row laid out
        // before edit mode is not picked.
        val rows = list.binding.recyclerView
        (0 until rows.childCount).map { rows.getChildViewHolder(rows.getChildAt(it)) }
            .filterIsInstance<QuestionUserContentPagingDataAdapter.ContentViewHolder>()
            .firstOrNull { it.binding.question.text.toString() == question && (it.binding.imageView4.visibility == View.VISIBLE) == editMode }
    }

    /**
     * Reads every stored question on a worker thread, blocking on the DAO's suspend call.
     */
    private fun history() = io { runBlocking { UserAiQuestionDatabase.getInstance(app).dao.getAll() } }

    /** The screen or dialog of type T that the counsellor's navigation shows (image loaders add fragments of their own). */
    private inline fun <reified T : Fragment> shown(ai: AiCounselActivity): T? =
        ai.supportFragmentManager.findFragmentById(R.id.ai_nav_host)!!.childFragmentManager.fragments
            .filterIsInstance<T>().lastOrNull { it.view != null }

    /**
     * Throws when nothing is shown; it is only called after waitFor has seen the fragment.
     */
    private inline fun <reified T : Fragment> current(ai: AiCounselActivity): T = shown(ai)!!

    private inline fun <reified T : Fragment> waitForFragment(ai: AiCounselActivity): T {
        waitFor("${T::class.simpleName} not shown") { shown<T>(ai) != null }
        return current(ai)
    }

    /**
     * Up to 1500 rounds, each advancing the main looper by 16 ms, checking and then sleeping 20
     * ms: about 24 s of looper time and at least 30 s of real time. While polling, an exception in
     * the condition counts as false; the final assertTrue runs the condition once more, so its
     * exception or the message what comes out.
     */
    private fun waitFor(what: String = "condition not met in time", condition: () -> Boolean) {
        repeat(1500) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            if (runCatching(condition).getOrDefault(false)) return
            Thread.sleep(20)
        }
        assertTrue(what, condition())
    }

    private fun <T : Any> waitForNotNull(value: () -> T?): T {
        var result: T? = null
        // Keeps the first non-null value seen, so the value returned is the one that ended the
        // wait.
        waitFor { value()?.also { result = it } != null }
        return result!!
    }

    /** The app's buttons share one static click throttle: clear it before each tap. */
    private fun click(view: View) {
        // Clears the throttle and lets 200 ms of looper time pass before the click, so that
        // pending posts run first.
        resetClickThrottle()
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        view.performClick()
    }

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /**
     * Firebase as the libraries' manifests would register it, when the app has not (Remote Config
     * and the Firestore stand-in need a FirebaseApp; Remote Config's fetch fails offline).
     */
    private fun startFirebase() {
        // Returns at once when a FirebaseApp already exists, so repeated tests in one process set
        // it up only once.
        if (FirebaseApp.getApps(app).isNotEmpty()) return
        // Registers ComponentDiscoveryService in the shadow package manager with the registrars in
        // its metadata, because FirebaseApp finds its components through that service's metadata.
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            name = ComponentDiscoveryService::class.java.name
            packageName = app.packageName
            metaData = Bundle().apply {
                listOf(
                    "com.google.firebase.remoteconfig.RemoteConfigRegistrar",
                    "com.google.firebase.installations.FirebaseInstallationsRegistrar",
                    "com.google.firebase.abt.component.AbtRegistrar",
                    "com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar"
                ).forEach { putString("com.google.firebase.components:$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        // Initialises the default FirebaseApp with options built in code rather than read from
        // resources.
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:000000000000:android:0000000000000000")
            .setProjectId("melsara-local").setApiKey("local").build())
    }
}
