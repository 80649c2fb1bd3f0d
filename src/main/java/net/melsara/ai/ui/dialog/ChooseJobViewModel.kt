package net.melsara.ai.ui.dialog

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.melsara.ai.data.SystemRepository
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

/** The job sheet of the AI profile: shows the stored job (USER_JOB) and stores the one picked or typed. */
@HiltViewModel
class ChooseJobViewModel @Inject constructor(
    private val systemRepository: SystemRepository
) : ViewModel(), ContainerHost<ChooseJobViewModel.State, ChooseJobViewModel.SideEffect> {

    /** null until the stored job is read. */
    data class State(val userJob: String? = null)

    sealed class SideEffect {
        object Dismiss : SideEffect()
    }

    override val container: Container<State, SideEffect> = container(State()) {
        intent {
            val job = systemRepository.getJob()
            reduce { state.copy(userJob = job) }
        }
    }

    fun onClickEdit(job: String) = intent {
        systemRepository.setUserJob(job)
        postSideEffect(SideEffect.Dismiss)
    }

    fun onClickBackBtn() = intent { postSideEffect(SideEffect.Dismiss) }
}
