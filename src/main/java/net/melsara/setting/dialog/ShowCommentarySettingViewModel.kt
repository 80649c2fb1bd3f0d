/*
 * Holds the commentary setting as an Orbit container whose State has a single switch flag. On
 * creation it starts a collector in an intent. onCheckedChanged writes the new value through
 * SystemRepository. onClickClose posts DismissEffect, which the dialog fragment turns into
 * dismiss().
 */
package net.melsara.setting.dialog

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container as createContainer
import net.melsara.ai.data.SystemRepository

@HiltViewModel
class ShowCommentarySettingViewModel @Inject constructor(
    val systemRepository: SystemRepository
) : ViewModel(), ContainerHost<ShowCommentarySettingViewModel.State, ShowCommentarySettingViewModel.Effect> {

    /**
     * isChecked starts as true until something reduces the state.
     */
    data class State(val isChecked: Boolean = true)

    sealed class Effect {
        object DismissEffect : Effect()
    }

    override val container: Container<State, Effect> = createContainer(
        initialState = State(),
        onCreate = {
            // Runs when the container is created and follows the stored value from then on.
            intent { ShowCommentaryCollector(this@ShowCommentarySettingViewModel).collect(this) }
        },
    )

    fun onCheckedChanged(isChecked: Boolean) {
        intent {
            // This only writes to the repository and does not reduce State here.
            systemRepository.setShowCommentaryButton(isChecked)
        }
    }

    fun onClickClose() {
        intent {
            // A side effect is a one-off signal that the view collects rather than reads from
            // State.
            postSideEffect(Effect.DismissEffect)
        }
    }
}
