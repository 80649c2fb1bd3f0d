/*
 * Holds an Orbit MVI container whose State carries only an optional rawIdx and whose side effects
 * are Dismiss and ShowDialog. When the container is created, it runs InitIntentCoroutine with this
 * view model as an intent transformer. Each click handler logs an event and posts one side effect,
 * which the fragment's collector turns into removal or the cover on/off dialog.
 */
package net.melsara.main

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import lib.page.core.util.EventLogger
import net.melsara.ai.data.SystemRepository
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

@HiltViewModel
class CoverContentViewModel @Inject constructor(
    val systemRepository: SystemRepository
) : ViewModel(), ContainerHost<CoverContentViewModel.State, CoverContentViewModel.Action> {

    data class State(
        val rawIdx: Int? = null
    )

    sealed class Action {
        object Dismiss : Action()
        object ShowDialog : Action()
    }

    override val container =
        container<State, Action>(State()) {
            intent(transformer = InitIntentCoroutine(this@CoverContentViewModel))
        }

    fun clickMoreBtn() = intent {
        EventLogger.sendEventLog("click_main_cover_setting")
        postSideEffect(Action.ShowDialog)
    }

    fun clickRootView() = intent {
        EventLogger.sendEventLog("click_main_cover")
        postSideEffect(Action.Dismiss)
    }

}
