package net.melsara.setting.dialog

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container as createContainer
import net.melsara.ai.data.SystemRepository

@HiltViewModel
class ShowCommentarySettingViewModel @Inject constructor(
    private val systemRepository: SystemRepository
) : ViewModel(), ContainerHost<ShowCommentarySettingViewModel.State, ShowCommentarySettingViewModel.Effect> {

    /**
     * Defaults to true, which shows until the stored value loads.
     */
    data class State(val isChecked: Boolean = true)

    sealed class Effect {
        object DismissEffect : Effect()
    }

    override val container: Container<State, Effect> = createContainer(
        initialState = State(),
        onCreate = {
            intent {
                // Runs once when the container is created.
                val isChecked = systemRepository.getShowCommentaryButton().first()
                reduce { state.copy(isChecked = isChecked) }
            }
        },
    )

    fun onCheckedChanged(isChecked: Boolean) {
        intent {
            // State is not reduced, so it keeps the loaded value while the view shows the new one.
            systemRepository.setShowCommentaryButton(isChecked)
        }
    }

    fun onClickClose() {
        intent {
            postSideEffect(Effect.DismissEffect)
        }
    }
}
