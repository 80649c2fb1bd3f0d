/*
 * Drives the screen that shows one counsel answer through an Orbit container. Its State holds the
 * answer's sections, and its SideEffects carry navigation, toasts and image actions to the UI. On
 * creation, the counsel decoded from the navigation arguments either loads a stored history row or
 * streams a new answer, which requestGptApi splits by line number into the content, affirmation,
 * quote and relevant-question fields. A fresh non-empty answer is then saved and handed to a
 * worker, which sets currentUserContentId, the id that rating and follow-up navigation refer to.
 * Three collectors started in init keep the style list, the selected style and the popular
 * questions in step with the state.
 */
package net.melsara.ai.ui

import android.content.res.Resources
import android.view.WindowManager
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.serialization.json.Json
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.Syntax as SimpleSyntax
import org.orbitmvi.orbit.viewmodel.container as createContainer
import lib.page.core.util.EventLogger
import net.melsara.R
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.RemoteRepository
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.common.di.DefaultDispatcherExecutor
import net.melsara.ai.data.database.user.entity.QuestionUserContent
import net.melsara.ai.data.model.EvaluateMode
import net.melsara.ai.data.model.QuestionContentWithStyle
import net.melsara.ai.data.model.SentenceState
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.data.network.entity.ChatRequestModel
import net.melsara.ai.ui.adapter.PopularQuestionAdapter
import net.melsara.ai.ui.adapter.StyleAdapter
import net.melsara.ai.ui.parameter.Counsel

/**
 * Hilt supplies the three repositories, the executor passed to both list adapters, the
 * SavedStateHandle read once for the initial state, and the Resources used for the copy text and
 * toasts.
 */
@HiltViewModel
class CounselResponseViewModel @Inject constructor(
    private val systemRepository: SystemRepository,
    private val databaseRepository: DatabaseRepository,
    private val remoteRepository: RemoteRepository,
    @DefaultDispatcherExecutor executor: Executor,
    private val savedStateHandle: SavedStateHandle,
    private val resources: Resources
) : ViewModel(), ContainerHost<CounselResponseViewModel.State, CounselResponseViewModel.SideEffect> {

    fun onClickDownloadImage() = intent {
        postSideEffect(SideEffect.DownloadImage)
    }

    fun onClickShareImage() = intent {
        postSideEffect(SideEffect.ShareImage)
    }

    /**
     * Does nothing until an answer row exists. currentUserContentId stays 0 until startWorker
     * saves a row or showHistory loads one. Either argument may be left null.
     */
    fun saveEvaluateQuestion(evaluate: Int? = null, opinion: String? = null) = intent {
        if (currentUserContentId == 0) return@intent
        databaseRepository.saveEvaluateQuestion(currentUserContentId, evaluate, opinion)
    }

    fun startWorker(data: QuestionUserContent, questionContentId: Int? = 0, contentExplanation: String? = null) = intent {
        // The content id is saved before the worker is started; the stored row's id is the one
        // rating, follow-ups and the worker refer to.
        databaseRepository.saveQuestionContentId(data, questionContentId)
            .onSuccess { currentUserContentId = it.id }
        // If the save failed, the worker still starts, with whatever id was held before (0 when
        // none).
        systemRepository.startQuestionWorker(data, currentUserContentId, contentExplanation)
    }

    /**
     * Bound to styleAdapter. It sends the current counsel and the picked style as JSON so the next
     * screen receives both.
     */
    private fun onClickReselectCounselor(style: TypedStyle) = intent {
        postSideEffect(SideEffect.NavigateToRequestReselectCounselor(state.counsel.toJson(), style.toJson()))
    }

    fun onClickShowQuestionHistory() = intent {
        postSideEffect(SideEffect.ShowQuestionHistory)
    }

    /**
     * Posts the same navigation as onClickRequestAnotherCounsel: the counsel JSON with groupId as
     * lastId.
     */
    fun onClickEditOpinion() = intent {
        postSideEffect(
            SideEffect.NavigateToRequestAnotherCounsel(
                state.counsel.toJson(),
                state.groupId
            )
        )
    }

    fun onClickRequestAnotherCounsel() = intent {
        postSideEffect(SideEffect.NavigateToRequestAnotherCounsel(state.counsel.toJson(), state.groupId))
    }

    /**
     * lastId here carries the stored answer row id (0 before one is saved), not the group id.
     */
    fun onClickEnterFollowUpQuestion(counsel: Counsel) {
        intent {
            postSideEffect(
                SideEffect.NavigateToRequestFollowUpQuestion(
                    counsel.toJson(),
                    currentUserContentId
                )
            )
        }
    }

    /**
     * Builds a new Remote counsel from the tapped relevant question. It keeps the current
     * counselor style and records the tapped position.
     */
    fun onClickRelevantQuestion(question: String, position: Int) = intent {
        postSideEffect(
            SideEffect.NavigateToRequestFollowUpQuestion(
                Counsel.Remote(
                    question = question,
                    typedStyleId = state.counsel.typedStyleId,
                    relevantQuestionPos = position
                ).toJson(),
                currentUserContentId
            )
        )
    }

    fun onClickEvaluate(evaluateMode: EvaluateMode) = intent {
        postSideEffect(SideEffect.ClickEvaluate(evaluateMode))
    }

    fun onClickReport() = intent {
        postSideEffect(SideEffect.ClickReport)
    }

    fun onClickSubmitOpinion() = intent {
        postSideEffect(SideEffect.SubmitOpinion)
    }

    /**
     * Expects a SentenceState.NOHAVE, because the cast for the category code throws for any other
     * subtype. The side effect is posted only when the insert returns a value, but checkMyContents
     * runs either way, so the six sentence states are refreshed.
     */
    fun onClickMyContent(content: SentenceState) = intent {
        databaseRepository.insertMyContent(content).getOrNull()?.let {
            postSideEffect(SideEffect.InsertMyContent((content as SentenceState.NOHAVE).categoryCode))
        }
        checkMyContents(this)
    }

    /**
     * Bound to popularQuestionAdapter. It starts a follow-up with the popular question's text
     * under the style id the adapter passes.
     */
    private fun onClickPopularQuestion(style: QuestionContentWithStyle, typedStyleId: Int) = intent {
        postSideEffect(
            SideEffect.NavigateToRequestFollowUpQuestion(
                Counsel.Remote(question = style.content, typedStyleId = typedStyleId).toJson(),
                currentUserContentId
            )
        )
    }

    /**
     * Mutates the given SentenceState in place through apply and returns the same instance. Text
     * without exactly one em dash leaves main and sub untouched.
     */
    fun makeQuoteState(state: SentenceState) = state.apply {
        sliceQuote(state.text)?.let { pair ->
            this.main = pair.first.trim()
            this.sub = pair.second.trim()
        }
    }

    /**
     * Sends the three affirmation texts and the three quote states to the repository, then maps
     * the returned list back by index: 0 to 2 are affirmations and 3 to 5 are quotes. A shorter
     * list keeps the old value for each missing index; for example, four results update the
     * affirmations and quote1 only. A failed result changes nothing.
     */
    suspend fun checkMyContents(syntax: SimpleSyntax<State, SideEffect>) {
        val contents = listOf(
            syntax.state.affirmation1.text,
            syntax.state.affirmation2.text,
            syntax.state.affirmation3.text
        )
        // Each quote gets main and sub filled from its text before the check.
        val quotes = listOf(
            makeQuoteState(syntax.state.quote1), makeQuoteState(syntax.state.quote2), makeQuoteState(
                syntax.state.quote3
            )
        )
        databaseRepository.checkMyContents(contents, quotes).getOrNull()?.let { checked ->
            syntax.reduce {
                syntax.state.copy(
                    affirmation1 = checked.getOrNull(0) ?: syntax.state.affirmation1,
                    affirmation2 = checked.getOrNull(1) ?: syntax.state.affirmation2,
                    affirmation3 = checked.getOrNull(2) ?: syntax.state.affirmation3,
                    quote1 = checked.getOrNull(3) ?: syntax.state.quote1,
                    quote2 = checked.getOrNull(4) ?: syntax.state.quote2,
                    quote3 = checked.getOrNull(5) ?: syntax.state.quote3,
                )
            }
        }
    }

    // Splits a quote at the em dash into its main text and its source.
    fun sliceQuote(quote: String): Pair<String, String>? {
        // Example: "Be kind — Anon" gives ("Be kind", "Anon"). Text with no em dash or with two of
        // them splits into 1 or 3 parts and yields null.
        val split = quote.split("—")
        if (split.size == 2) {
            val main = split[0].trim()
            val sub = split[1].trim()
            return Pair(main, sub)
        }
        return null
    }

    /**
     * Streams an answer for Remote and Interpret counsels; any other counsel returns before a
     * request is made. Remote prompts include the prior messageModels. Interpret prompts get a
     * flag that is false only for subject codes 2 and 100002, and those two codes also switch the
     * state to the layout with an introduce line.
     */
    suspend fun requestGptApi(content: Counsel, syntax: SimpleSyntax<State, SideEffect>) {
        var question = ""
        val prompt = when (content) {
            is Counsel.Remote -> {
                question = content.question
                ChatRequestModel.getCounselPrompt(
                    content.question,
                    systemRepository.getUserInformation(),
                    content.typedStyleId,
                    content.messageModels
                )
            }
            is Counsel.Interpret -> {
                question = content.question
                if (content.subjectCode == 2 || content.subjectCode == 100002) {
                    syntax.reduce { state.copy(isShowIntroduceField = true) }
                }
                ChatRequestModel.getInterpretPrompt(
                    content.question,
                    systemRepository.getUserInformation(),
                    content.typedStyleId,
                    content.subjectCode != 2 && content.subjectCode != 100002
                )
            }
            else -> null
        } ?: return

        // lineCount is the 1-based line of the answer that the next character belongs to.
        // contentLevel and quoteContentLevel remember the line their builder was started for.
        var contentLevel = 0
        var quoteContentLevel = 0
        var responseBuilder = StringBuilder()
        var sentenceBuilder = StringBuilder()
        var lineCount = 1
        var quoteBuilder = StringBuilder()

        remoteRepository.invoke(prompt).collect { response ->
            // Only the streamed delta text is routed; END, ERROR and empty deltas carry none.
            val chunk = response.data?.choices?.firstOrNull()?.delta?.content ?: return@collect
            // Sets counsel and question once, on the first chunk; later chunks find them equal and
            // skip the reduce. An empty question equals the initial state's question, so nothing
            // is set in that case.
            if (syntax.state.question != question) {
                syntax.reduce { state.copy(counsel = content, question = question) }
            }
            responseBuilder.append(chunk)
            for (newChar in chunk.toString()) {
                // Newlines only advance the line and are never appended to any field. Every
                // newline counts, so an extra blank line shifts all later sections down by one.
                if (newChar == '\n') {
                    lineCount++
                    continue
                }
                // The layout flag is read from state for each character, so it must be set before
                // streaming begins, as the Interpret branch above does.
                if (syntax.state.isShowIntroduceField) {
                    // A new line starts a fresh builder so it holds only that line's characters.
                    if (quoteContentLevel != lineCount) {
                        quoteContentLevel = lineCount
                        quoteBuilder = StringBuilder()
                    }
                    quoteBuilder.append(newChar)
                    setQuoteContentLevel(quoteContentLevel, newChar, syntax)
                } else {
                    if (contentLevel != lineCount) {
                        contentLevel = lineCount
                        sentenceBuilder = StringBuilder()
                    }
                    sentenceBuilder.append(newChar)
                    setContentLevel(contentLevel, newChar, syntax)
                }
            }
        }
    }

    suspend fun setContentLevel(contentLevel: Int, newChar: Char, syntax: SimpleSyntax<State, SideEffect>) {
        when (contentLevel) {
            1 -> syntax.reduce { state.copy(content1 = state.content1 + newChar) }
            // Appending rebuilds the sentence as NOCHECK, which replaces any earlier check result.
            3 -> syntax.reduce { state.copy(affirmation1 = SentenceState.NOCHECK(state.affirmation1.text + newChar)) }
            4 -> syntax.reduce { state.copy(affirmation2 = SentenceState.NOCHECK(state.affirmation2.text + newChar)) }
            5 -> syntax.reduce { state.copy(affirmation3 = SentenceState.NOCHECK(state.affirmation3.text + newChar)) }
            7 -> syntax.reduce { state.copy(quote1 = SentenceState.NOCHECK(state.quote1.text + newChar)) }
            8 -> syntax.reduce { state.copy(quote2 = SentenceState.NOCHECK(state.quote2.text + newChar)) }
            9 -> syntax.reduce { state.copy(quote3 = SentenceState.NOCHECK(state.quote3.text + newChar)) }
            11 -> syntax.reduce { state.copy(relevantQuestion1 = state.relevantQuestion1 + newChar) }
            12 -> syntax.reduce { state.copy(relevantQuestion2 = state.relevantQuestion2 + newChar) }
            13 -> syntax.reduce { state.copy(relevantQuestion3 = state.relevantQuestion3 + newChar) }
            else -> Unit
        }
    }

    suspend fun setQuoteContentLevel(contentLevel: Int, newChar: Char, syntax: SimpleSyntax<State, SideEffect>) {
        when (contentLevel) {
            1 -> syntax.reduce { state.copy(content1 = state.content1 + newChar) }
            2 -> syntax.reduce { state.copy(introduceContent = state.introduceContent + newChar) }
            4 -> syntax.reduce { state.copy(affirmation1 = SentenceState.NOCHECK(state.affirmation1.text + newChar)) }
            5 -> syntax.reduce { state.copy(affirmation2 = SentenceState.NOCHECK(state.affirmation2.text + newChar)) }
            6 -> syntax.reduce { state.copy(affirmation3 = SentenceState.NOCHECK(state.affirmation3.text + newChar)) }
            8 -> syntax.reduce { state.copy(quote1 = SentenceState.NOCHECK(state.quote1.text + newChar)) }
            9 -> syntax.reduce { state.copy(quote2 = SentenceState.NOCHECK(state.quote2.text + newChar)) }
            10 -> syntax.reduce { state.copy(quote3 = SentenceState.NOCHECK(state.quote3.text + newChar)) }
            12 -> syntax.reduce { state.copy(relevantQuestion1 = state.relevantQuestion1 + newChar) }
            13 -> syntax.reduce { state.copy(relevantQuestion2 = state.relevantQuestion2 + newChar) }
            14 -> syntax.reduce { state.copy(relevantQuestion3 = state.relevantQuestion3 + newChar) }
            else -> Unit
        }
    }

    fun onClickGoToTop() = intent {
        postSideEffect(SideEffect.GoToTop)
    }

    fun onClickFinish() = intent {
        postSideEffect(SideEffect.Finish)
    }

    fun onClickBack() = intent {
        postSideEffect(SideEffect.PopBackstack(false))
    }

    /**
     * Logs the tap, then a nested intent reads the first list of popular questions for the given
     * style and submits it shuffled on the main thread. Unlike the init collector, this list is
     * not filtered against the current question.
     */
    fun onClickRefresh(typedStyleId: Int) = intent {
        EventLogger.sendEventLog("ai_click_response_refresh_popular_question")
        intent {
            val questions = databaseRepository.getAllPopularQuestions(typedStyleId).first()
            withContext(Dispatchers.Main) { popularQuestionAdapter.submitList(questions.shuffled()) }
        }
    }

    /**
     * The defaults describe an empty screen before streaming. Every loading flag starts true, and
     * selectedTypedStyle is a placeholder until the init collector resolves the real style from
     * counsel.typedStyleId.
     */
    data class State(
        val counsel: Counsel = Counsel.Unspecified,
        val question: String = "",
        val selectedTypedStyle: TypedStyle? = TypedStyle.WarmCounselor(0, "", false),
        val content1: String = "",
        val introduceContent: String = "",
        val affirmation1: SentenceState = SentenceState.NOCHECK(),
        val affirmation2: SentenceState = SentenceState.NOCHECK(),
        val affirmation3: SentenceState = SentenceState.NOCHECK(),
        val relevantQuestion1: String = "",
        val relevantQuestion2: String = "",
        val relevantQuestion3: String = "",
        val quote1: SentenceState = SentenceState.NOCHECK(),
        val quote2: SentenceState = SentenceState.NOCHECK(),
        val quote3: SentenceState = SentenceState.NOCHECK(),
        val groupId: Int = 0,
        val isSharedMyQuestion: Boolean = true,
        val relatedQuestion: String = "",
        val canRequestFollowUpQuestion: Boolean = false,
        val isContent1Loading: Boolean = true,
        val isIntroduceContentLoading: Boolean = true,
        val isAffirmationLoading: Boolean = true,
        val isRelevantQuestionLoading: Boolean = true,
        val isQuoteLoading: Boolean = true,
        val isRequestFollowUpQuestionAvailable: Boolean = true,
        val isShowIntroduceField: Boolean = false
    )

    /**
     * Reads the State passed in rather than the container's. Any failure while building the text
     * or adding it to the clipboard ends the chain as a failure, so the toast is posted only when
     * both succeed. A null selected style passes null into the template's format argument.
     */
    fun onClickTextCopy(state: State) = intent {
        runCatching {
            EventLogger.sendEventLog("ai_click_response_copy_text")

            StringBuilder()
                .append("●" + resources.getString(R.string.my_question) + "\n")
                .append(state.question + "\n")
                .append("●" + resources.getString(R.string.response_template, state.selectedTypedStyle?.name) + '\n')
                .append(state.content1 + "\n")
                .append("●" + resources.getString(R.string.positive_affirmation) + "\n")
                .append(state.affirmation1.text + "\n")
                .append(state.affirmation2.text + "\n")
                .append(state.affirmation3.text + "\n")
                .append("●" + resources.getString(R.string.life_quote) + "\n")
                .append(state.quote1.text + "\n")
                .append(state.quote2.text + "\n")
                .append(state.quote3.text + "\n")
                .append("●" + resources.getString(R.string.relevant_question_title) + "\n")
                .append(state.relevantQuestion1 + "\n")
                .append(state.relevantQuestion2 + "\n")
                .append(state.relevantQuestion3 + "\n")
                .append(resources.getString(R.string.str_ai_text_copy) + "\n").toString()
        }.mapCatching { clipStr ->
            systemRepository.addToClipboard("copy", clipStr)
        }.onSuccess {
            postSideEffect(SideEffect.ShowToast(resources.getString(R.string.complete_copy)))
        }
    }

    /**
     * 0 means no stored answer row yet. saveEvaluateQuestion checks for it, and follow-up
     * navigation sends it as lastId.
     */
    var currentUserContentId: Int = 0

    /**
     * Both adapters call back through function references to private intents, so their clicks run
     * inside this container.
     */
    val popularQuestionAdapter: PopularQuestionAdapter = PopularQuestionAdapter(
        executor,
        ::onClickPopularQuestion
    )
    val styleAdapter = StyleAdapter(
        executor,
        StyleAdapter.Type.RegenerateResponse,
        ::onClickReselectCounselor
    )

    var cachedSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

    /**
     * Property initializers run in textual order, so the adapters and currentUserContentId exist
     * before this container, and the init block further down runs after it is assigned.
     */
    override val container: Container<State, SideEffect> = createContainer(initialState()) {
        intent {
            val counsel = state.counsel
            // History counsels show a stored row and skip both the request and the worker. Both
            // paths end with checkMyContents, so the six sentences get their check state.
            if (counsel is Counsel.History) {
                showHistory(counsel.questionUserContentId, this)
            } else {
                // requestGptApi suspends until the stream completes, so the state read next holds
                // the whole answer.
                requestGptApi(counsel, this)
                // The streamed answer is kept in the question history; GptWorker logs it.
                if (state.content1.isNotEmpty()) startWorker(toQuestionUserContent(state))
            }
            checkMyContents(this)
        }
    }

    /** The counsel and follow-up flag that the navigation arguments (or deep link) carry. */
    private fun initialState(): State = CounselResponseFragmentArgs.fromSavedStateHandle(savedStateHandle).let { args ->
        val counsel = Json.decodeFromString(Counsel.serializer(), args.counselJson)
        // groupId comes from the decoded counsel itself. A counselJson that is not a valid Counsel
        // makes decodeFromString throw above.
        State(counsel = counsel, groupId = counsel.groupId, isRequestFollowUpQuestionAvailable = args.isRequestFollowUpQuestionAvailable)
    }

    /**
     * Builds a snapshot of the streamed answer for storage. introduceContent is not part of it,
     * and counselorId is the counsel's typedStyleId.
     */
    private fun toQuestionUserContent(state: State) = QuestionUserContent(
        groupId = state.groupId, question = state.question, content1 = state.content1,
        affirmation1 = state.affirmation1.text, affirmation2 = state.affirmation2.text, affirmation3 = state.affirmation3.text,
        quote1 = state.quote1.text, quote2 = state.quote2.text, quote3 = state.quote3.text,
        relevantQuestion1 = state.relevantQuestion1, relevantQuestion2 = state.relevantQuestion2,
        relevantQuestion3 = state.relevantQuestion3, counselorId = state.counsel.typedStyleId
    )

    /** A past answer from the question history, shown as it was stored. */
    private suspend fun showHistory(id: Int, syntax: SimpleSyntax<State, SideEffect>) {
        // Takes only the first emission of the row and records its id so that rating and
        // follow-ups target it.
        val row = databaseRepository.getOneQuestionUserContentById(id).first()
        currentUserContentId = row.id
        // Sentences are restored as NOCHECK. checkMyContents in the container's start-up intent
        // then sets their real state.
        syntax.reduce {
            state.copy(
                question = row.question, content1 = row.content1, groupId = row.groupId,
                affirmation1 = SentenceState.NOCHECK(row.affirmation1), affirmation2 = SentenceState.NOCHECK(row.affirmation2),
                affirmation3 = SentenceState.NOCHECK(row.affirmation3), quote1 = SentenceState.NOCHECK(row.quote1),
                quote2 = SentenceState.NOCHECK(row.quote2), quote3 = SentenceState.NOCHECK(row.quote3),
                relevantQuestion1 = row.relevantQuestion1, relevantQuestion2 = row.relevantQuestion2,
                relevantQuestion3 = row.relevantQuestion3
            )
        }
    }

    /**
     * Persists the share flag through systemRepository before mirroring it into state.
     */
    fun onCheckedShareChanged(checked: Boolean) = intent {
        EventLogger.sendEventLog("ai_click_response_share_question")
        systemRepository.setCheckedSharedQuestion(checked)
        reduce {
            state.copy(isSharedMyQuestion = checked)
        }
    }

    /**
     * In both Navigate variants, lastId is the id the next screen receives: groupId for another
     * counsel, currentUserContentId for a follow-up.
     */
    sealed class SideEffect {
        data class ShowToast(val text: String) : SideEffect()
        object DownloadImage : SideEffect()
        object ShareImage : SideEffect()
        class ClickEvaluate(val evaluateMode: EvaluateMode) : SideEffect()
        object ClickReport : SideEffect()
        object SubmitOpinion : SideEffect()
        class InsertMyContent(val categoryCode: Int) : SideEffect()
        data class NavigateToRequestAnotherCounsel(val counselJson: String, val lastId: Int) :
            SideEffect()

        data class NavigateToRequestFollowUpQuestion(val counselJson: String, val lastId: Int) :
            SideEffect()

        data class NavigateToRequestReselectCounselor(
            val counselJson: String,
            val typedStyleJson: String
        ) : SideEffect()

        object ShowQuestionHistory : SideEffect()
        object Finish : SideEffect()
        data class PopBackstack(val isAnotherCounsel: Boolean) : SideEffect()
        object GoToTop : SideEffect()
    }

    init {
        intent {
            // Keeps styleAdapter showing every stored style except the selected one. It refilters
            // when either the style list or the selection changes. On an error the flow emits an
            // empty list and ends.
            databaseRepository.getAllStyles()
                .combine(container.stateFlow.map { it.selectedTypedStyle }.distinctUntilChanged()) { styles, selectedStyle ->
                    styles.filter { it != selectedStyle }
                }
                .catch {
                    emit(emptyList())
                }.flowOn(Dispatchers.IO)
                .collectLatest {
                    // collectLatest drops a pending submit if a newer list arrives first, and the
                    // adapter is updated on the main thread.
                    withContext(Dispatchers.Main) { styleAdapter.submitList(it) }
                }
        }

        intent {
            // Resolves counsel.typedStyleId to its stored style whenever the id changes. An id
            // with no match, or an error, sets selectedTypedStyle to null. This write drives the
            // other two collectors.
            container.stateFlow.map { it.counsel.typedStyleId }
                .distinctUntilChanged()
                .flatMapLatest { typedStyleId ->
                    databaseRepository.getAllStyles().map { styles ->
                        styles.firstOrNull { it.id == typedStyleId }
                    }
                }
                .catch {
                    emit(null)
                }
                .flowOn(Dispatchers.IO)
                .collect { style ->
                    reduce {
                        state.copy(selectedTypedStyle = style)
                    }
                }
        }

        intent {
            // Loads popular questions for the selected style, using id 0 when none is selected,
            // and drops the one equal to the current question. The question is read when the list
            // emits, so a later change to the question alone does not refilter.
            container.stateFlow
                .map { it.selectedTypedStyle?.id ?: 0 }
                .distinctUntilChanged()
                .flatMapLatest { typedStyleId ->
                    databaseRepository.getAllPopularQuestions(typedStyleId)
                }
                .map { questions ->
                    questions.filter { it.content != container.stateFlow.value.question }
                }
                .catch {
                    emit(emptyList())
                }.flowOn(Dispatchers.IO)
                .collectLatest {
                    withContext(Dispatchers.Main) { popularQuestionAdapter.submitList(it) }
                }
        }
    }
}
