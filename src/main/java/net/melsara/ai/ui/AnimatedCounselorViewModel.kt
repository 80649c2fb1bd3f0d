/*
 * Decodes the typedStyleJson argument into a TypedStyle and tells the observer when to close. On
 * creation the start intent reads the argument from saved state, decodes it, and reduces it into
 * State. typedStyle mirrors that field as a StateFlow, and onAnimationEnd posts Dismiss.
 */
package net.melsara.ai.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.json.Json
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

import net.melsara.ai.data.model.TypedStyle

class AnimatedCounselorViewModel(
  savedStateHandle: SavedStateHandle
) : ViewModel(), ContainerHost<AnimatedCounselorViewModel.State, AnimatedCounselorViewModel.SideEffect> {

  data class State(
    val typedStyle: TypedStyle? = null
  )

  sealed class SideEffect {
    object Dismiss : SideEffect()
  }

  override val container = container<State, SideEffect>(State()) {
    intent {
      // runCatching covers both the argument lookup and the decoding, so a missing argument or
      // malformed JSON leaves typedStyle null.
      val result = runCatching {
        Json.decodeFromString(
          TypedStyle.serializer(),
          AnimatedCounselorDialogFragmentArgs.fromSavedStateHandle(savedStateHandle).typedStyleJson
        )
      }
      result.onSuccess { typedStyle ->
        reduce { state.copy(typedStyle = typedStyle) }
      }
      // Decoding failures are ignored, but cancellation must still propagate
      result.onFailure {
        if (it is CancellationException) {
          throw it
        }
      }
    }
  }

  /**
   * Eagerly starts sharing when the view model is created, with null as the value until State
   * holds a decoded style.
   */
  val typedStyle = container.stateFlow.map { it.typedStyle }
    .stateIn(viewModelScope, SharingStarted.Eagerly, null)

  fun onAnimationEnd() {
    intent {
      postSideEffect(SideEffect.Dismiss)
    }
  }
}
