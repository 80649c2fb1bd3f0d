/*
 * Backs the screen where a user writes a question for an AI counselor, holding the draft text, the
 * chosen counselor style, the share flag and the profile URL in Orbit MVI state. Creating the
 * container starts three intents that load the profile URL, keep the selected style in step with
 * the stored id and the style list, and read the share setting. The init block then watches the
 * state's style id to refill the popular-question adapter, and posts the guide when its flag is
 * unset. Each user action reduces state, stores a setting, logs an event or posts a side effect.
 */
package net.melsara.ai.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json as JsonFormat
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import lib.page.core.util.EventLogger
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.common.di.DefaultDispatcherExecutor
import net.melsara.ai.data.model.QuestionContentWithStyle
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.ui.adapter.PopularQuestionAdapter
import net.melsara.ai.ui.parameter.Counsel

@HiltViewModel
class RequestCounselViewModel @Inject constructor(
    internal val databaseRepository: DatabaseRepository,
    private val systemRepository: SystemRepository,
    @DefaultDispatcherExecutor executor: Executor,
) : ViewModel(), ContainerHost<RequestCounselViewModel.State, RequestCounselViewModel.SideEffect> {

    /**
     * The canRequestCounsel default is worked out only when State is built, and copy() does not
     * recompute it, so every reducer that changes question also sets it.
     */
    data class State(
        val question: String = "",
        val canRequestCounsel: Boolean = question.isNotEmpty(),
        val selectedTypedStyle: TypedStyle = TypedStyle.WarmCounselor(0, "test", false),
        val isSharedMyQuestion: Boolean = true,
        val userProfileUrl: String = "",
    )

    /**
     * The adapter's click callback routes back into onClickPopularQuestion.
     */
    val popularQuestionAdapter: PopularQuestionAdapter =
        PopularQuestionAdapter(executor, ::onClickPopularQuestion)

    override val container: Container<State, SideEffect> = container(State()) {
        intent {
            // first() reads only the value stored now, so later changes to the URL are not
            // followed, and null becomes an empty string.
            val userProfileUrl = systemRepository.getUserProfileUrl().first().orEmpty()
            reduce { state.copy(userProfileUrl = userProfileUrl) }
        }
        /**
         * If no stored style matches the id, a TypedStyle.of(id, "") fallback is used, so the
         * state still carries the chosen id.
         */
        intent {
            // The chosen style with its name, again whenever the choice (AI_SELECTED_STYLE) changes.
            systemRepository.getSelectedStyle().combine(databaseRepository.getAllStyles()) { id, styles ->
                styles.firstOrNull { it.id == id } ?: TypedStyle.of(id, "")
            }.collect { selectedTypedStyle -> reduce { state.copy(selectedTypedStyle = selectedTypedStyle) } }
        }
        intent {
            val isSharedMyQuestion = systemRepository.getSharedMyQuestion()
            reduce { state.copy(isSharedMyQuestion = isSharedMyQuestion) }
        }
    }

    init {
        // Reload the popular questions whenever the selected counselor style changes
        intent {
            // distinctUntilChanged stops typing from reloading questions; only a new style id
            // passes, and the later mapLatest cancels a load still running when another id
            // arrives.
            container.stateFlow.mapLatest { it.selectedTypedStyle.id }.distinctUntilChanged()
                .mapLatest {
                    // Upstream exceptions become a failure Result, and failures are dropped
                    // because only onSuccess submits to the adapter on the main thread.
                    databaseRepository.getRandomQuestion(it)
                }.catch { emit(Result.failure(it)) }.flowOn(Dispatchers.IO)
                .collectLatest { result ->
                    result.onSuccess { withContext(Dispatchers.Main) { popularQuestionAdapter.submitList(it) } }
                }
        }
        intent {
            // The guide shows when the stored check flag is false.
            if (systemRepository.getCheckShowGuide().not()) {
                postSideEffect(SideEffect.ShowAiGuide)
            }
        }
    }

    /**
     * The setting is stored first, then mirrored in state so the checkbox matches.
     */
    fun onCheckedShareChanged(isChecked: Boolean) = intent {
        systemRepository.setCheckedSharedQuestion(isChecked)
        reduce { state.copy(isSharedMyQuestion = isChecked) }
    }

    fun onClickBack() = intent {
        postSideEffect(SideEffect.Finish)
    }

    /**
     * Only logs the event; state stays unchanged.
     */
    fun onClickEdit() {
        EventLogger.sendEventLog("ai_click_request_edit")
    }

    fun onClickSubmitQuestion(question: String) = intent {
        EventLogger.sendEventLog("ai_click_request_send_btn")
        // The style id is read from the current state at tap time, while the question comes from
        // the argument. The payload is encoded with the Counsel base serializer.
        postSideEffect(
            SideEffect.NavigateToResponse(
                JsonFormat.encodeToString(
                    Counsel.serializer(),
                    Counsel.Remote(
                        typedStyleId = container.stateFlow.value.selectedTypedStyle.id,
                        question = question
                    )
                )
            )
        )
    }

    fun onClickProfile(isPartner: Boolean) = intent {
        // For non-partners the tap does nothing.
        if (isPartner) {
            postSideEffect(SideEffect.NavigateToProfile)
        }
    }

    /**
     * Loads a fresh random set for the given id without touching state; a failure leaves the list
     * as it was.
     */
    fun onClickRefresh(typedStyleId: Int) = intent {
        intent {
            databaseRepository.getRandomQuestion(typedStyleId)
                .onSuccess { withContext(Dispatchers.Main) { popularQuestionAdapter.submitList(it) } }
        }
    }

    fun onClickCounselor() = intent {
        postSideEffect(SideEffect.NavigateToChooseCounselor)
    }

    fun onClickShowQuestionHistory() = intent {
        postSideEffect(SideEffect.NavigateToQuestionHistory)
    }

    fun onQuestionChanged(question: CharSequence) = intent {
        // For example, clearing the text gives "" and canRequestCounsel false.
        reduce {
            state.copy(
                question = question.toString(),
                canRequestCounsel = question.isNotEmpty()
            )
        }
    }

    fun onClearQuestion() = intent {
        reduce { state.copy(question = "", canRequestCounsel = false) }
    }

    fun onClickInfo() = intent {
        postSideEffect(SideEffect.ShowAiGuide)
    }

    fun onClickCloseTooltip() = intent {
        postSideEffect(SideEffect.CloseTooltip)
    }

    /**
     * Copies the tapped question into the draft, so content "Why?" enables the request.
     */
    internal fun onClickPopularQuestion(data: QuestionContentWithStyle, position: Int) =
        intent {
            reduce {
                state.copy(
                    question = data.content,
                    canRequestCounsel = data.content.isNotEmpty()
                )
            }
        }

    /**
     * The screen handles these one-off events; NavigateToResponse carries the encoded Counsel
     * JSON.
     */
    sealed class SideEffect {
        object Finish : SideEffect()
        object NavigateToProfile : SideEffect()
        object ShowAiGuide : SideEffect()
        object CloseTooltip : SideEffect()
        object NavigateToChooseCounselor : SideEffect()
        object NavigateToQuestionHistory : SideEffect()
        data class NavigateToResponse(val counselJson: String) : SideEffect()
    }
}
