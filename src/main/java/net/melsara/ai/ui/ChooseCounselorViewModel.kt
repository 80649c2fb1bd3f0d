package net.melsara.ai.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.Executor
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.common.di.DefaultDispatcherExecutor
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.ui.adapter.StyleAdapter
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

/**
 * The counsellor sheet of the request screen: lists the styles with the chosen one (AI_SELECTED_STYLE)
 * marked; a tap stores the choice and plays its introduction. The commentary style only explains the
 * main screen's sentences, so a tap on it shows its introduction and chooses nothing.
 */
@HiltViewModel
class ChooseCounselorViewModel @Inject constructor(
    private val databaseRepository: DatabaseRepository,
    private val systemRepository: SystemRepository,
    @DefaultDispatcherExecutor executor: Executor,
) : ViewModel(), ContainerHost<Unit, ChooseCounselorViewModel.SideEffect> {

    sealed class SideEffect {
        object Dismiss : SideEffect()
        data class NavigateToAnimateCounselor(val typedStyleJson: String) : SideEffect()
        object ShowSnackbar : SideEffect()
    }

    val styleAdapter = StyleAdapter(executor, StyleAdapter.Type.LocalSetting, ::onClickStyle)

    override val container: Container<Unit, SideEffect> = container(Unit)

    init {
        // The sheet binds no state, so the list is loaded here rather than when the state is first read.
        intent {
            databaseRepository.getAllStyles().combine(systemRepository.getSelectedStyle()) { styles, selectedId ->
                styles.map { TypedStyle.of(it.id, it.name, it.id == selectedId) }
            }.collect { withContext(Dispatchers.Main) { styleAdapter.submitList(it) } }
        }
    }

    private fun onClickStyle(style: TypedStyle) = intent {
        if (style is TypedStyle.Commentary) {
            postSideEffect(SideEffect.ShowSnackbar)
            return@intent
        }
        systemRepository.setSelectedStyle(style.id)
        postSideEffect(SideEffect.NavigateToAnimateCounselor(style.toJson()))
    }

    fun onClickClose() = intent { postSideEffect(SideEffect.Dismiss) }
}
