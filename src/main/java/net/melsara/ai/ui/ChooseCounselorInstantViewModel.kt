package net.melsara.ai.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.Executor
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.common.di.DefaultDispatcherExecutor
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.ui.adapter.StyleAdapter
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

/**
 * The counsellor sheet shown over another screen (owned by that screen's fragment): the choice is
 * only for that screen's next question and is not stored. The commentary style is not chosen.
 */
@HiltViewModel
class ChooseCounselorInstantViewModel @Inject constructor(
    private val databaseRepository: DatabaseRepository,
    @DefaultDispatcherExecutor executor: Executor,
) : ViewModel(), ContainerHost<ChooseCounselorInstantViewModel.State, ChooseCounselorInstantViewModel.SideEffect> {

    data class State(val selectedTypedStyle: TypedStyle? = null)

    sealed class SideEffect {
        object Dismiss : SideEffect()
        data class NavigateToAnimateCounselor(val typedStyle: TypedStyle) : SideEffect()
        object ShowSnackbar : SideEffect()
    }

    val styleAdapter = StyleAdapter(executor, StyleAdapter.Type.LocalSetting, ::onClickStyle)

    override val container: Container<State, SideEffect> = container(State())

    init {
        // The sheet binds no state, so the list is loaded here rather than when the state is first read.
        intent {
            container.stateFlow.collect { state ->
                val styles = databaseRepository.getTypedStyles().map {
                    TypedStyle.of(it.id, it.name, it.id == state.selectedTypedStyle?.id)
                }
                withContext(Dispatchers.Main) { styleAdapter.submitList(styles) }
            }
        }
    }

    /** Marks [style] as the one already in use when the sheet opens. */
    fun setSelected(style: TypedStyle) = intent { reduce { state.copy(selectedTypedStyle = style) } }

    private fun onClickStyle(style: TypedStyle) = intent {
        if (style is TypedStyle.Commentary) {
            postSideEffect(SideEffect.ShowSnackbar)
            return@intent
        }
        reduce { state.copy(selectedTypedStyle = style) }
        postSideEffect(SideEffect.NavigateToAnimateCounselor(style))
    }

    fun onClickClose() = intent { postSideEffect(SideEffect.Dismiss) }
}
