/*
 * Turns three click handlers into one-shot SideEffect events sent through a Channel and exposed as
 * a Flow. receiveAsFlow hands each event to only one collector, and each send runs in its own
 * viewModelScope coroutine.
 */
package lib.page.core.gallery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class MoreImagesViewModel : ViewModel() {

    /**
     * A Channel built with no capacity is a rendezvous channel, so each send suspends until a
     * collector takes the event or the scope is cancelled.
     */
    private val _sideEffect = Channel<SideEffect>()
    val sideEffect = _sideEffect.receiveAsFlow()

    fun onClickChangePermission() {
        viewModelScope.launch(Dispatchers.Main) {
            _sideEffect.send(SideEffect.ChangePermissionEffect)
        }
    }
    fun onClickClose() {
        viewModelScope.launch(Dispatchers.Main) {
            _sideEffect.send(SideEffect.CloseEffect)
        }
    }
    fun onClickSelectMore() {
        viewModelScope.launch(Dispatchers.Main) {
            _sideEffect.send(SideEffect.SelectMoreEffect)
        }
    }

    /**
     * Being sealed, collectors can match the three effects exhaustively in a when.
     */
    sealed class SideEffect {
        object ChangePermissionEffect : SideEffect()
        object CloseEffect : SideEffect()
        object SelectMoreEffect : SideEffect()
    }
}
