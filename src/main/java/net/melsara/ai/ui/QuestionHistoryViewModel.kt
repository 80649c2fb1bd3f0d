/*
 * Drives the question history list. A Pager over the user database, cached in viewModelScope,
 * feeds pages that get their counsellor style and conversation separators before they are
 * submitted to the paging adapter on the main thread. State holds the edit flag, the row count and
 * a scroll flag, and the count is reloaded after each deletion. The adapter's delete and tap
 * callbacks come back into intents here, and navigation leaves through side effects.
 */
package net.melsara.ai.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import androidx.paging.insertSeparators
import androidx.paging.map
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import lib.page.core.util.EventLogger
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.database.user.entity.QuestionUserContent
import net.melsara.ai.data.model.QuestionUserContentWithStyle
import net.melsara.ai.data.model.TypedStyle
import net.melsara.ai.ui.adapter.QuestionUserContentPagingDataAdapter
import net.melsara.ai.ui.parameter.Counsel
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container

/**
 * The question history: past questions, newest first, a separator between conversations. In edit
 * mode a row's mark deletes it; "delete all" asks first. A tap opens the stored answer.
 */
@HiltViewModel
class QuestionHistoryViewModel @Inject constructor(
    private val databaseRepository: DatabaseRepository,
) : ViewModel(), ContainerHost<QuestionHistoryViewModel.State, QuestionHistoryViewModel.SideEffect> {

    /**
     * count comes from getQuestionUserContentCount, and is 0 when that result is a failure.
     */
    data class State(val isEditMode: Boolean = false, val count: Int = 0, val isScrollable: Boolean = false)

    sealed class SideEffect {
        object PopBackstack : SideEffect()
        data class NavigateToResponse(val counselJson: String, val isRequestFollowUpQuestionAvailable: Boolean) : SideEffect()
        object ShowConfirmDialog : SideEffect()
        object GoToTop : SideEffect()
        object NavigateToRequestCounsel : SideEffect()
    }

    val adapter = QuestionUserContentPagingDataAdapter(::onClickDelete, ::onClickItem)

    /**
     * cachedIn shares the loaded pages within viewModelScope, so the collector below reads the
     * cached stream rather than starting its own Pager.
     */
    private val pages = Pager(PagingConfig(pageSize = 20)) { databaseRepository.getQuestionUserContentPaged() }
        .flow.cachedIn(viewModelScope)

    override val container: Container<State, SideEffect> = container(State()) {
        intent { reloadCount() }
        intent {
            val styles = databaseRepository.getTypedStyles()
            pages.collectLatest { page ->
                // Edit mode is read as the page is built; switching it reloads the list.
                val isEditMode = container.stateFlow.value.isEditMode
                // Each row is mutated in place: isEditMode is a var on the entity, set from the
                // mode in force when the page arrives.
                val rows = page.map<QuestionUserContent, QuestionUserContentWithStyle> { row ->
                    row.isEditMode = isEditMode
                    // A counselorId missing from the styles falls back to TypedStyle.of with an
                    // empty name, so counselorId 9 gives WarmCounselor(9, "").
                    QuestionUserContentWithStyle.Content(row, styles.firstOrNull { it.id == row.counselorId } ?: TypedStyle.of(row.counselorId, ""))
                }.insertSeparators { before, after ->
                    // A conversation (one groupId) ends where the next row starts another.
                    if (before is QuestionUserContentWithStyle.Content && after is QuestionUserContentWithStyle.Content &&
                        before.questionUserContent.groupId != after.questionUserContent.groupId
                    ) QuestionUserContentWithStyle.Separator(isEditMode, true) else null
                }
                withContext(Dispatchers.Main) { adapter.submitData(rows) }
            }
        }
    }

    private suspend fun reloadCount() {
        val count = databaseRepository.getQuestionUserContentCount().getOrDefault(0)
        // The count is read in the calling coroutine, then stored by a new intent, so the reduce
        // runs only once that intent is processed.
        intent { reduce { state.copy(count = count) } }
    }

    fun onIsScrollableChange(isScrollable: Boolean) = intent { reduce { state.copy(isScrollable = isScrollable) } }

    fun onClickBack() = intent { postSideEffect(SideEffect.PopBackstack) }

    fun onClickEdit() = intent {
        reduce { state.copy(isEditMode = !state.isEditMode) }
        withContext(Dispatchers.Main) {
            // Rows compare equal in either mode (isEditMode is no column), so the shown rows are switched and redrawn here.
            adapter.snapshot().items.forEach { (it as? QuestionUserContentWithStyle.Content)?.questionUserContent?.isEditMode = state.isEditMode }
            adapter.notifyItemRangeChanged(0, adapter.itemCount, "isEditMode")
            // refresh reloads the list from the database, so pages built later take the new mode
            // from state.
            adapter.refresh()
        }
    }

    fun onClickDeleteAll() = intent { postSideEffect(SideEffect.ShowConfirmDialog) }

    fun onClickGoToTop() = intent { postSideEffect(SideEffect.GoToTop) }

    fun onClickNewQuestion() = intent { postSideEffect(SideEffect.NavigateToRequestCounsel) }

    /** Confirmed in the dialog (DeleteAllListener). */
    fun deleteAll() = intent {
        EventLogger.sendEventLog("ai_click_history_delete_all")
        databaseRepository.deleteAllQuestionUserContents()
        // The list is refreshed before the count is reloaded, and both reread the database after
        // the delete.
        withContext(Dispatchers.Main) { adapter.refresh() }
        reloadCount()
    }

    private fun onClickDelete(row: QuestionUserContent) {
        intent {
            // Deleting one row keeps the same order as deleteAll: delete, refresh on the main
            // thread, then recount.
            databaseRepository.deleteQuestionUserContent(row)
            withContext(Dispatchers.Main) { adapter.refresh() }
            reloadCount()
        }
    }

    private fun onClickItem(content: QuestionUserContentWithStyle.Content) {
        intent {
            // Taps do nothing in edit mode or on rows whose dataEnable is false.
            if (state.isEditMode || !content.questionUserContent.dataEnable) return@intent
            val row = content.questionUserContent
            // The History counsel carries the style, conversation and row ids as JSON; the second
            // argument marks follow-up questions as available from the opened answer.
            postSideEffect(SideEffect.NavigateToResponse(
                Counsel.History(typedStyleId = row.counselorId, groupId = row.groupId, questionUserContentId = row.id).toJson(), true))
        }
    }
}
