/*
 * Drives the screen for requesting another counsel on an edited question, built on Orbit MVI. When
 * the container starts, it reads the counsel and last id from SavedStateHandle, then loads the
 * typed styles and the remote flag from the repositories. Two long-running intents in init watch
 * the container's own state flow and derive canRequestCounsel and the editor button text, while
 * isOriginal tells whether both question and style still match their originals. UI callbacks
 * either reduce state or post side effects for navigation, dismissal and showing the keyboard.
 * Submitting saves the question on the IO dispatcher and navigates with a new remote counsel as
 * JSON only when the save succeeds.
 */
package net.melsara.ai.ui

import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.serialization.json.Json
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import lib.page.core.util.EventLogger
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.ui.parameter.Counsel
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

@HiltViewModel
class RequestAnotherCounselViewModel @Inject constructor(
        private val databaseRepository: DatabaseRepository,
        private val savedStateHandle: SavedStateHandle,
        private val inputMethodManager: InputMethodManager?,
        private val systemRepository: SystemRepository
) : ViewModel(), ContainerHost<RequestAnotherCounselViewModel.State, RequestAnotherCounselViewModel.SideEffect> {
    /**
     * The block runs once when the container first starts. The first intent seeds both question
     * fields from the same saved value, so the editor starts out matching its original. The
     * question is the one of the counselJson argument ("" for a counsel without one); a missing
     * "lastId" becomes -1, the same as the State default.
     */
    override val container: Container<State, SideEffect> = container(State()) {
        intent {
            val counsel = Json.decodeFromString(Counsel.serializer(), savedStateHandle.get<String>("counselJson").orEmpty())
            // A remote counsel's question wins; otherwise an interpret counsel's question is used,
            // and orEmpty applies only to that second branch.
            val question = (counsel as? Counsel.Remote)?.question ?: (counsel as? Counsel.Interpret)?.question.orEmpty()
            val lastId = savedStateHandle.get<Int>("lastId") ?: -1
            reduce { state.copy(counsel = counsel, originalQuestion = question, question = question, lastId = lastId) }
        }
        intent {
            // When no loaded style has the counsel's typedStyleId, the original stays at the State
            // default style, and the selection takes that same default.
            val styles = databaseRepository.getTypedStyles()
            val shouldUseRemote = systemRepository.shouldUseRemote()
            // The counsel's own style is the original one the rollback returns to.
            val original = styles.firstOrNull { it.id == state.counsel.typedStyleId } ?: state.originalTypedStyle
            reduce { state.copy(styles = styles, shouldUseRemote = shouldUseRemote, originalTypedStyle = original, selectedTypedStyle = original) }
        }
    }

    init {
        // Keeps canRequestCounsel in step with the typed question
        intent {
            // Each reduce emits a new state back into this same flow, but the loop settles because
            // StateFlow drops a state equal to the current one, so a repeated Boolean causes no
            // further emission. The collect never ends, so this intent lives as long as the
            // container.
            container.stateFlow
                    .map { it.question.isNotBlank() }
                    .catch { }
                    .flowOn(Dispatchers.IO)
                    .collect { canRequestCounsel ->
                        reduce { state.copy(canRequestCounsel = canRequestCounsel) }
                    }
        }
        // Switches the editor button between edit and reset once the question differs from the original
        intent {
            // collectLatest cancels an unfinished reduce when a newer comparison arrives; for
            // example, typing one character after the original question switches the text to
            // Reset, and deleting it switches back to Edit.
            container.stateFlow
                    .map { it.question == it.originalQuestion }
                    .catch { }
                    .flowOn(Dispatchers.IO)
                    .collectLatest { isSameQuestion ->
                        reduce {
                            state.copy(
                                    questionEditorText = if (isSameQuestion) QuestionEditorText.Edit else QuestionEditorText.Reset
                            )
                        }
                    }
        }
    }

    /**
     * Starts as true and is shared eagerly in viewModelScope, so it has a value before any
     * collector subscribes; it turns false as soon as either the question or the selected style
     * departs from its original.
     */
    var isOriginal: StateFlow<Boolean> = container.stateFlow
            .map { it.question == it.originalQuestion && it.selectedTypedStyle == it.originalTypedStyle }
            .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Single immutable screen state, changed only through reduce with copy. The original fields
     * hold what rollback and isOriginal compare against, while canRequestCounsel and
     * questionEditorText are derived from question by the init watchers.
     */
    data class State(
            val originalTypedStyle: TypedStyle = TypedStyle.WarmCounselor(1, ""),
            val originalQuestion: String = "",
            val lastId: Int = -1,
            val styles: List<TypedStyle> = emptyList(),
            val selectedTypedStyle: TypedStyle = TypedStyle.WarmCounselor(1, ""),
            val counsel: Counsel = Counsel.Unspecified,
            val question: String = "",
            val canRequestCounsel: Boolean = false,
            val shouldUseRemote: Boolean = false,
            val isEditTextFocused: Boolean = false,
            val questionEditorText: QuestionEditorText = QuestionEditorText.Edit
    )

    enum class QuestionEditorText {
        Edit, Reset
    }

    sealed class SideEffect {
        data class NavigateToResponse(val counselJson: String) : SideEffect()
        object Dismiss : SideEffect()
        data class NavigateToChooseCounselor(val typedStyle: TypedStyle) : SideEffect()
        /**
         * Carries the injected manager as it is, including null.
         */
        data class ShowKeyboard(val inputMethodManager: InputMethodManager?) : SideEffect()
    }

    fun onClickCounselor(typedStyle: TypedStyle) {
        intent { postSideEffect(SideEffect.NavigateToChooseCounselor(typedStyle)) }
    }

    fun onClickCancel() {
        intent { postSideEffect(SideEffect.Dismiss) }
    }

    /**
     * Sets focus at once on click; onEditTextFocusChanged also writes this flag, including false.
     */
    fun onClickEditText() {
        intent { reduce { state.copy(isEditTextFocused = true) } }
    }

    fun onTypedStyleSelected(typedStyle: TypedStyle) {
        intent { reduce { state.copy(selectedTypedStyle = typedStyle) } }
    }

    /**
     * The state parameter shadows the container's state inside the intent, so lastId, question,
     * style and group all come from the caller's snapshot; a failed save posts nothing.
     */
    fun onClickSubmitQuestion(state: State) {
        intent {
            val result = saveRecommendQuestion(state.lastId, state.question)
            if (result.isSuccess) {
                // The edited question with the chosen style, in the group of the answer it came from.
                postSideEffect(SideEffect.NavigateToResponse(Counsel.Remote(typedStyleId = state.selectedTypedStyle.id,
                    groupId = state.counsel.groupId, question = state.question).toJson()))
            }
        }
    }

    fun onQuestionChanged(question: CharSequence) {
        intent { reduce { state.copy(question = question.toString()) } }
    }

    fun onEditTextFocusChanged(hasFocus: Boolean) {
        intent { reduce { state.copy(isEditTextFocused = hasFocus) } }
    }

    fun onClickEditQuestion() {
        intent {
            EventLogger.sendEventLog("ai_click_another_question_edit")
            postSideEffect(SideEffect.ShowKeyboard(inputMethodManager))
        }
    }

    fun onClickRollback() {
        intent {
            EventLogger.sendEventLog("ai_click_another_question_rollback")
            // Restores question and style together, which makes isOriginal true again and, through
            // the init watcher, sets the editor text back to Edit.
            reduce { state.copy(question = state.originalQuestion, selectedTypedStyle = state.originalTypedStyle) }
            postSideEffect(SideEffect.ShowKeyboard(inputMethodManager))
        }
    }

    /**
     * Runs the save on the IO dispatcher and returns its Result unchanged for
     * onClickSubmitQuestion to test.
     */
    suspend fun saveRecommendQuestion(lastId: Int, question: String): Result<Void> =
            withContext(Dispatchers.IO) {
                RecommendQuestionService.save(lastId, question)
            }

}
