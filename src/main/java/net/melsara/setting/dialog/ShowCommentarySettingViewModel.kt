package net.melsara.setting.dialog

import androidx.lifecycle.ViewModel
import lib.page.core.Container
import lib.page.core.ContainerHost
import lib.page.core.createContainer
import lib.page.core.postSideEffect
import lib.page.core.reduce
import lib.page.core.runIntent
import net.melsara.ai.data.SystemRepository

class ShowCommentarySettingViewModel(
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
            runIntent {
                // Runs once when the container is created.
                val isChecked = systemRepository.getShowCommentaryButton()
                reduce { state.copy(isChecked = isChecked) }
            }
        },
    )

    fun onCheckedChanged(isChecked: Boolean) {
        runIntent {
            // State is not reduced, so it keeps the loaded value while the view shows the new one.
            systemRepository.setShowCommentaryButton(isChecked)
        }
    }

    fun onClickClose() {
        runIntent {
            postSideEffect(Effect.DismissEffect)
        }
    }
}
