/*
 * Handles each view-model UiEvent. Favorite and dismiss events log a click and resubmit the
 * filtered affirmationList, keeping the current edit mode. ContentRefreshed leaves edit mode and
 * EditModeChanged enters it. Both swap the header buttons and the close icon, then resubmit the
 * adapter's own list with the matching flag. Other events do nothing.
 */
package net.melsara.myAffirmation

import androidx.core.view.isVisible
import lib.page.core.util.EventLogger
import net.melsara.R

/**
 * UI 이벤트별 로깅 및 화면 갱신 처리
 */
class UiStateObserver(
    private val activity: UserAffirmationActivity
) : suspend (UserAffirmationViewModel.UiEvent) -> Unit {
    override suspend fun invoke(value: UserAffirmationViewModel.UiEvent) {
        if (value is UserAffirmationViewModel.UiEvent.FavoriteEvent) {
            EventLogger.sendEventLog("click_user_item_favorite")
            activity.adapter.submitList(
                activity.getFilteredList(
                    activity.viewModel.affirmationList.value
                ), activity.binding.fieldEditAction.isVisible
            )
        } else if (value is UserAffirmationViewModel.UiEvent.DismissEvent) {
            EventLogger.sendEventLog("click_user_item_dismiss")
            activity.adapter.submitList(
                activity.getFilteredList(
                    activity.viewModel.affirmationList.value
                ), activity.binding.fieldEditAction.isVisible
            )
        } else if (value is UserAffirmationViewModel.UiEvent.ContentRefreshed) {
            // btnAdd appears only for TYPE_MINE with items, the same rule AffirmationListObserver
            // applies.
            if (activity.itemType == UserAffirmationActivity.TYPE_MINE && !activity.viewModel.affirmationList.value.isEmpty())
                activity.binding.btnAdd.isVisible = true
            else
                activity.binding.btnAdd.isVisible = false
            if (activity.itemType != UserAffirmationActivity.TYPE_HISTORY)
                // Visibility follows the list last given to the adapter, which is the filtered
                // one.
                activity.binding.btnEdit.isVisible = activity.adapter.asyncListDiffer.currentList.isNotEmpty()
            activity.binding.btnClose.setImageResource(R.drawable.touch_box)
            activity.binding.fieldEditAction.isVisible = false
            // Same items, flag false, so rows drop their edit controls.
            activity.adapter.submitList(
                activity.adapter.asyncListDiffer.currentList,
                false
            )
        } else if (value is UserAffirmationViewModel.UiEvent.EditModeChanged) {
            activity.binding.btnAdd.isVisible = false
            activity.binding.btnEdit.isVisible = false
            activity.binding.btnClose.setImageResource(R.drawable.ic_delete_black)
            activity.binding.fieldEditAction.isVisible = true
            // Same items, flag true, so rows show their edit controls.
            activity.adapter.submitList(
                activity.adapter.asyncListDiffer.currentList,
                true
            )
        }
    }
}
