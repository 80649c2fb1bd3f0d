/*
 * Mirrors the repository's show-commentary flag into the state's isChecked inside an Orbit intent
 * scope, running upstream on the IO dispatcher.
 */
package net.melsara.setting.dialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import org.orbitmvi.orbit.syntax.Syntax as SimpleSyntax

class ShowCommentaryCollector(
    private val viewModel: ShowCommentarySettingViewModel
) {

    suspend fun collect(scope: SimpleSyntax<ShowCommentarySettingViewModel.State, ShowCommentarySettingViewModel.Effect>)
    {

        // An upstream error ends the flow silently and isChecked keeps its last value.
        viewModel.systemRepository
            .getShowCommentaryButton()
            .catch { }
            .flowOn(Dispatchers.IO)
            .collectLatest { show -> scope.reduce { state.copy(isChecked = show) } }

    }
}
