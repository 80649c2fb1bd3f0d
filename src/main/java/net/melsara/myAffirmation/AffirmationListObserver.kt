/*
 * Reconfigures the activity's views for each new list of affirmation items. It toggles the list
 * against the empty field and picks the empty text and add buttons from activity.itemType. It then
 * sets the title and calls initChips for the page type. Last, it shows the count and gives the
 * adapter the result of getFilteredList. It writes to the activity's binding directly, so Android
 * requires it to run on the main thread.
 */
package net.melsara.myAffirmation

import android.graphics.Color
import androidx.core.view.isVisible
import net.melsara.R
import net.melsara.data.AffirmationItem

class AffirmationListObserver(private val activity: UserAffirmationActivity) :
    suspend (List<AffirmationItem>) -> Unit {

    override suspend fun invoke(value: List<AffirmationItem>) {
        // 데이터 갯수 및 비어있는 상황별 데이터 설정
        activity.binding.recyclerView.isVisible = value.isNotEmpty()
        activity.binding.fieldEmpty.isVisible = value.isEmpty()

        // Empty list: TYPE_MINE hides btnAdd, since btnAddEmpty below replaces it. Other types get
        // their own empty text in grey.
        if(value.isEmpty()) {
            if(activity.itemType == UserAffirmationActivity.TYPE_MINE){
                activity.binding.textEmpty.text = activity.getString(R.string.my_affirmation_empty_des)
                activity.binding.btnAdd.isVisible = false
            } else {
                activity.binding.textEmpty.text = activity.getString(R.string.property_affirmation_empty_des)
                activity.binding.textEmpty.setTextColor(Color.parseColor("#666666"))
            }
        } else {
            // A non-empty list changes btnAdd only for TYPE_MINE; other types leave it as it was.
            if(activity.itemType == UserAffirmationActivity.TYPE_MINE){
                activity.binding.btnAdd.isVisible = true
            }
        }

        // 추가텍스트 버튼 조건 (내앞언 + 리스트가 비어있는 경우)
        activity.binding.btnAddEmpty.isVisible = activity.itemType == UserAffirmationActivity.TYPE_MINE && value.isEmpty()

        // 페이지 종류별 제목 및 칩 설정
        when (activity.itemType) {
            UserAffirmationActivity.TYPE_FAVORITE -> {
                activity.binding.textTitle.text = activity.resources.getString(R.string.category_favorite)
                activity.initChips(false)
            }
            UserAffirmationActivity.TYPE_DISMISS -> {
                activity.binding.textTitle.text = activity.resources.getString(R.string.title_deleted_affirmation)
                activity.initChips(false)
            }
            UserAffirmationActivity.TYPE_HISTORY -> {
                // This runs whether or not the list is empty.
                activity.binding.textEmpty.text = activity.getString(R.string.property_affirmation_empty_des)

                activity.binding.textTitle.text = activity.resources.getString(R.string.txt_read_history)
                // UiStateObserver also skips btnEdit for TYPE_HISTORY, so it stays hidden on this
                // page.
                activity.binding.btnEdit.isVisible = false
                activity.initChips(false)
            }
            else -> {
                activity.binding.textTitle.text = activity.resources.getString(R.string.category_mylist)
                // Catches TYPE_MINE and any unlisted type; this is the only branch that passes
                // true to initChips.
                activity.initChips(true)
            }
        }

        // 리스트 갱신
        activity.binding.textCount.text = value.size.toString()
        // The count uses the unfiltered size, so with 10 items and 3 left after filtering it shows
        // 10 while the adapter gets 3.
        val list = activity.getFilteredList(value)
        // btnMoveTop is only hidden here, never shown.
        if(list.isEmpty()){
            activity.binding.btnMoveTop.isVisible = false
        }
        // Passes the current edit mode so rows keep their edit state across updates.
        activity.adapter.submitList(list, activity.binding.fieldEditAction.isVisible)
    }
}
