/*
 * Holds the shown answer's Counsel and the newly picked TypedStyle, both decoded from the dialog's
 * JSON navigation arguments in the SavedStateHandle. A regenerate tap becomes a NavigateToResponse
 * side effect that carries a rewritten Counsel. Cancel only posts Dismiss, and the state is never
 * reduced after construction.
 */
package net.melsara.ai.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.ui.parameter.Counsel
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

/** Asks the same question again of another counsellor (the style picked under the answer). */
@HiltViewModel
class ReselectCounselorViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val databaseRepository: DatabaseRepository,
) : ViewModel(), ContainerHost<ReselectCounselorViewModel.State, ReselectCounselorViewModel.SideEffect> {

    data class State(val counsel: Counsel, val typedStyle: TypedStyle)

    sealed class SideEffect {
        data class NavigateToResponse(val counselJson: String) : SideEffect()
        object Dismiss : SideEffect()
    }

    /**
     * Decoding happens at construction, so a malformed argument throws when the view model is
     * created.
     */
    override val container: Container<State, SideEffect> =
        ReselectCounselorDialogFragmentArgs.fromSavedStateHandle(savedStateHandle).let { args ->
            container(State(Json.decodeFromString(Counsel.serializer(), args.counselJson),
                Json.decodeFromString(TypedStyle.serializer(), args.typedStyleJson)))
        }

    /** The question of the shown answer, for the new counsellor; an answer from the history is read back by id. */
    fun onClickRegenerate() = intent {
        val styleId = state.typedStyle.id
        // Remote keeps its messages and question but clears relevantQuestionPos; Interpret only
        // takes the new style; History becomes a new Remote in the same group with its stored
        // question; any other kind posts nothing.
        val counsel = when (val counsel = state.counsel) {
            is Counsel.Remote -> counsel.copy(typedStyleId = styleId, relevantQuestionPos = null)
            is Counsel.Interpret -> counsel.copy(typedStyleId = styleId)
            is Counsel.History -> Counsel.Remote(typedStyleId = styleId, groupId = counsel.groupId,
                question = databaseRepository.getOneQuestionUserContentById(counsel.questionUserContentId).first().question)
            else -> return@intent
        }
        // The response screen receives the whole rewritten counsel as JSON.
        postSideEffect(SideEffect.NavigateToResponse(counsel.toJson()))
    }

    fun onClickCancel() = intent { postSideEffect(SideEffect.Dismiss) }
}
