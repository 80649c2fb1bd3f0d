package net.melsara.ai.ui

import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.model.TypedStyle
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

/**
 * The commentary counsellor's introduction: it explains affirmations and quotes from the main
 * screen and is not chosen for questions. The sheet plays its animation, then closes.
 */
@HiltViewModel
class AnimatedCommentaryCounselorViewModel @Inject constructor(
    private val databaseRepository: DatabaseRepository
) : ViewModel(), ContainerHost<AnimatedCommentaryCounselorViewModel.State, AnimatedCommentaryCounselorViewModel.SideEffect> {

    data class State(val commentary: TypedStyle.Commentary? = null)

    sealed class SideEffect {
        object Dismiss : SideEffect()
    }

    override val container: Container<State, SideEffect> = container(State()) {
        intent {
            val commentary = databaseRepository.getTypedStyles().filterIsInstance<TypedStyle.Commentary>().firstOrNull()
            reduce { state.copy(commentary = commentary) }
        }
    }

    fun onAnimationEnd() = intent { postSideEffect(SideEffect.Dismiss) }

    fun onClickClose() = intent { postSideEffect(SideEffect.Dismiss) }
}
