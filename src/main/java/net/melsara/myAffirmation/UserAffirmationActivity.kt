/*
 * Shows a user's saved affirmation items as a list filtered by a row of chips, for one of four
 * list types taken from the launching intent. onCreate asks the view model to load the list, then
 * collects its list, quote and UI state flows while the screen is started, and every chip change
 * re-runs getFilteredList over the latest loaded list and hands the result to the adapter together
 * with the edit-mode flag. Item clicks open popups or edit screens, and the two result launchers
 * reload the list and set the shared "main_refresh" preference when an edit or add screen returns
 * a changed result.
 */
package net.melsara.myAffirmation

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.chip.ChipGroup
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar
import kotlinx.coroutines.flow.collectLatest
import lib.page.core.BaseActivity2
import lib.page.core.PrefsStore2
import lib.page.core.util.EventLogger
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_FAVORITE
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_FAVORITE_MY_LIST
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_FAVORITE_QUOTE
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_CONTENT
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_GOAL
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_IDEA
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_QUOTE
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_THANK
import net.melsara.category.CategoryViewModel.Companion.CODE_CATEGORY_MY_TODO
import net.melsara.data.AffirmationItem
import net.melsara.databinding.ActivityUserAffirmationBinding
import net.melsara.dialog.DialogContentPopup
import net.melsara.dialog.DialogDefaultButton
import net.melsara.dialog.DialogModifyButton
import net.melsara.util.MyAffirmationContract
import net.melsara.util.MyAffirmationContract2

@AndroidEntryPoint(BaseActivity2::class)
class UserAffirmationActivity : Hilt_UserAffirmationActivity() {
    /**
     * Built on first access, which happens in onCreate when it is attached to the recycler view;
     * each of the four click references is given this activity.
     */
    val adapter : UserAffirmationRecyclerAdapter by lazy {
        UserAffirmationRecyclerAdapter(
            ClickFavoriteOrDismissReference(this),
            ClickMoreBtnReference(this),
            ClickTempRemoveReference(this),
            ClickItemReference(this)
        )
    }

    /**
     * Assigned in onCreate before any listener or collector that reads it is set up.
     */
    lateinit var binding : ActivityUserAffirmationBinding
    /**
     * Replaced in onCreate by the intent's "type" extra; filtering, result handling and the
     * more-button dialog all branch on it.
     */
    var itemType : String = TYPE_MINE
    val viewModel by viewModels<UserAffirmationViewModel>()

    companion object {
        const val TYPE_MINE = "MINE"
        const val TYPE_FAVORITE = "FAVORITE"
        const val TYPE_DISMISS = "DISMISS"
        const val TYPE_HISTORY = "HISTORY"

        // Each getter returns the matching constant unchanged.
        fun getFavoriteType():String {
            return TYPE_FAVORITE
        }

        fun getDismissType():String {
            return TYPE_DISMISS
        }

        fun getHistoryType():String {
            return TYPE_HISTORY
        }
    }

    /**
     * Registered as a property initializer so the launcher exists before the activity is started,
     * as the activity result API requires. A null result or any result other than 0 reloads the
     * list for the current type and sets "main_refresh"; a result of 0 leaves everything
     * unchanged.
     */
    var Contract : ActivityResultLauncher<AffirmationItem> = registerForActivityResult(MyAffirmationContract()) {
        if(it == null) {
            PrefsStore2.putBoolean("main_refresh", true)
            viewModel.getMyAffirmation(itemType)
            return@registerForActivityResult
        }
        if(it == 0) {
            return@registerForActivityResult
        }
        PrefsStore2.putBoolean("main_refresh", true)
        viewModel.getMyAffirmation(itemType)
    }

    /**
     * Follows the same rules as Contract, but it is launched with a category code as text by the
     * two add buttons.
     */
    var Contract2 : ActivityResultLauncher<String> = registerForActivityResult(MyAffirmationContract2()) {
        if(it == null) {
            PrefsStore2.putBoolean("main_refresh", true)
            viewModel.getMyAffirmation(itemType)
            return@registerForActivityResult
        }
        if(it == 0) {
            return@registerForActivityResult
        }
        PrefsStore2.putBoolean("main_refresh", true)
        viewModel.getMyAffirmation(itemType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar color and light-icon flag are set before super.onCreate.
        window.statusBarColor = getColor(R.color.status_color)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        super.onCreate(savedInstanceState)

        // A missing "type" extra falls back to the personal list.
        itemType = intent.getStringExtra("type") ?: TYPE_MINE
        // The load is requested before the layout exists; the list only reaches the adapter
        // through the collectors registered below.
        viewModel.getMyAffirmation(itemType)

        binding = ActivityUserAffirmationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(UserAffirmationItemDecoration())

        initClickListener()
        initChipGroup()

        repeatOnStarted {
            // collectLatest drops an unfinished handler when a newer list arrives.
            viewModel.affirmationList.collectLatest(AffirmationListObserver(this@UserAffirmationActivity))
        }

        //인용구 여부에 따라 칩 표시 처리
        repeatOnStarted {
            // The history screen never collects haveQuote, so its quote chip is left as it is.
            if(itemType != TYPE_HISTORY) {
                viewModel.haveQuote.collectLatest(QuoteChipObserver(this@UserAffirmationActivity))
            }
        }

        repeatOnStarted {
            // The UI state collector runs alongside the list collector.
            viewModel.uiState.collectLatest(UiStateObserver(this@UserAffirmationActivity))
        }
    }

    private fun onChipCheckedChange(group: ChipGroup, checkedId: Int) {
        // Filters the view model's current list again rather than waiting for a new emission, and
        // passes whether the edit-action bar is visible so the adapter can draw items in edit
        // mode.
        adapter.submitList(getFilteredList(viewModel.affirmationList.value),binding.fieldEditAction.isVisible)
    }

    private fun onScrollChanged(
        v: View?,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        //위로이동 버튼 컨트롤
        val llm = binding.recyclerView.layoutManager as LinearLayoutManager
        // findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, which
        // also shows the button; it is hidden only when the first row is fully on screen.
        if (llm.findFirstCompletelyVisibleItemPosition() != 0) {
            binding.btnMoveTop.visibility = View.VISIBLE
        } else {
            binding.btnMoveTop.visibility = View.GONE
        }
    }

    fun clickFavoriteOrDismiss(item: AffirmationItem, favorite: Boolean) {
        // The change goes through the view model; any list refresh then reaches the screen via
        // affirmationList.
        viewModel.editFavoriteOrDismiss(item, favorite)
    }

    fun clickItem(item: AffirmationItem) {
        EventLogger.sendEventLog("click_user_item_popup")
        //히스토리에서 이벤트 처리
        when {
            // Only one history event is sent, today taking precedence over yesterday.
            binding.chipToday.isChecked -> EventLogger.sendEventLog("click_history_today_item")
            binding.chipYesterday.isChecked -> EventLogger.sendEventLog("click_history_yesterday_item")
        }

        // On the history screen the position is looked up in the adapter's shown, filtered list,
        // and that list is also passed to the popup. On other screens the position comes from the
        // full loaded list and an empty list is passed; indexOf gives -1 if the item is absent.
        val pos = if(itemType==TYPE_HISTORY) adapter.asyncListDiffer.currentList.indexOf(item) else viewModel.affirmationList.value.indexOf(item)
        val list = if(itemType==TYPE_HISTORY) adapter.asyncListDiffer.currentList else null
        // A title is set only while a history day chip is checked, so other screens leave the
        // "title" key absent.
        val title = when {
            binding.chipToday.isChecked -> getString(R.string.txt_read_today)
            binding.chipYesterday.isChecked -> getString(R.string.txt_read_yesterday)
            else -> null
        }

        val bundle = Bundle()
        bundle.putInt("pos", pos)
        bundle.putString("type", itemType)

        val arrayList = java.util.ArrayList<AffirmationItem>()
        if (list != null) {
            arrayList.addAll(list)
        }

        bundle.putParcelableArrayList("list", arrayList)
        if(title != null) {
            bundle.putString("title", title)
        }

        val dialog = DialogContentPopup()
        dialog.arguments = bundle
        dialog.show(supportFragmentManager, "DialogContentPopup")
    }

    fun clickMoreBtn(item: AffirmationItem) {
        // Only the personal list offers the edit button in the dialog.
        val isVisibleEditBtn = itemType == TYPE_MINE
        val bundle = Bundle()
        bundle.putBoolean("isVisibleEditBtn", isVisibleEditBtn)
        val dialog = DialogModifyButton()
        dialog.arguments = bundle
        dialog.setOnclick {
            // Delete removes the item through the view model; any other click code opens the edit
            // screen through Contract, whose result triggers the reload.
            if(it == DialogModifyButton.CLICK_DELETE) {
                viewModel.removeItem(item)
                return@setOnclick
            }
            Contract.launch(item)
        }
        dialog.show(supportFragmentManager, "DialogModifyButton")
    }

    fun clickTempRemove(item: AffirmationItem) {
        viewModel.removeTemp(item)
    }

    /**
     * Gives the category for a new item from the checked chip. Chips not listed here, such as all
     * or quote-only lists, fall back to the personal content category.
     */
    fun getCurrentCategoryCode() : Int {
        return when {
            binding.chipAffirmation.isChecked -> CODE_CATEGORY_MY_CONTENT
            binding.chipQuote.isChecked -> CODE_CATEGORY_MY_QUOTE
            binding.chipGoal.isChecked -> CODE_CATEGORY_MY_GOAL
            binding.chipTodo.isChecked -> CODE_CATEGORY_MY_TODO
            binding.chipIdea.isChecked -> CODE_CATEGORY_MY_IDEA
            binding.chipThank.isChecked -> CODE_CATEGORY_MY_THANK
            else -> CODE_CATEGORY_MY_CONTENT
        }
    }

    /**
     * Returns a filtered view of data for the checked chip; the first checked chip in this order
     * wins. As a side effect it shows the empty-state field when the result is empty and hides it
     * otherwise.
     */
    fun getFilteredList(data: List<AffirmationItem>): List<AffirmationItem> {
        return when {
            binding.chipAll.isChecked -> {
                data
            }
            // Compares only the day of the month. With today being the 15th, an item registered on
            // the 14th is dropped by the today chip and kept by the yesterday chip; an item with
            // no history uses time 0. Only this branch updates the count text.
            binding.chipToday.isChecked || binding.chipYesterday.isChecked -> {
                data.filter {
                    val cal = Calendar.getInstance()
                    val now = cal.get(Calendar.DAY_OF_MONTH)
                    cal.timeInMillis = it.history?.regDate ?: 0L
                    when {
                        binding.chipToday.isChecked -> now == cal.get(Calendar.DAY_OF_MONTH)
                        else -> now != cal.get(Calendar.DAY_OF_MONTH) //yest
                    }
                }.apply { binding.textCount.text = size.toString() }
            }
            // Items with personal content match by their own category code. The rest match by the
            // property's category on the favorite list, and by property type 1 on any other list.
            binding.chipAffirmation.isChecked -> {
                data.filter {
                    val item = it.myContent
                    when {
                        item != null -> item.categoryCode == CODE_CATEGORY_MY_CONTENT
                        else -> {
                            if (itemType == TYPE_FAVORITE) {
                                it.property?.categoryCode == CODE_CATEGORY_FAVORITE
                            } else {
                                it.property?.type == 1
                            }
                        }
                    }
                }
            }
            // Mirrors the affirmation branch, using the quote category and property type 2.
            binding.chipQuote.isChecked -> {
                data.filter {
                    val item = it.myContent
                    when {
                        item != null -> item.categoryCode == CODE_CATEGORY_MY_QUOTE
                        else -> {
                            if (itemType == TYPE_FAVORITE) {
                                it.property?.categoryCode == CODE_CATEGORY_FAVORITE_QUOTE
                            } else {
                                it.property?.type == 2
                            }
                        }
                    }

                }
            }
            binding.chipMylist.isChecked -> {
                data.filter {
                    // A missing myContent gives null, which is not in the list, so such items are
                    // dropped.
                    it.myContent?.categoryCode.let {
                        listOf(CODE_CATEGORY_MY_GOAL, CODE_CATEGORY_MY_TODO, CODE_CATEGORY_MY_IDEA, CODE_CATEGORY_MY_THANK, CODE_CATEGORY_FAVORITE_MY_LIST).contains(
                            it
                        )
                    }
                }
            }
            binding.chipGoal.isChecked -> {
                data.filter { it.myContent?.categoryCode == CODE_CATEGORY_MY_GOAL }
            }
            binding.chipTodo.isChecked -> {
                data.filter { it.myContent?.categoryCode == CODE_CATEGORY_MY_TODO }
            }
            binding.chipIdea.isChecked -> {
                data.filter { it.myContent?.categoryCode == CODE_CATEGORY_MY_IDEA }
            }
            binding.chipThank.isChecked -> {
                data.filter { it.myContent?.categoryCode == CODE_CATEGORY_MY_THANK }
            }
            else -> {
                // Reached when no listed chip is checked; the data is returned unfiltered.
                data //Chip Id unknown
            }
        }.also {
            if (it.isEmpty()) {
                binding.fieldEmpty.visibility = View.VISIBLE
            } else {
                binding.fieldEmpty.visibility = View.GONE
            }
        }
    }

    fun initChipGroup() {
        // Only this listener re-filters on chip changes; the per-chip click handlers below just
        // log events.
        binding.chipGroup.setOnCheckedChangeListener { group, checkedId ->
            onChipCheckedChange(group, checkedId)
        }

        //chip초기화와 타입별 분기처리
        when (itemType) {
            // Favorite and dismissed lists label the first two chips as affirmation and quote,
            // while the personal list uses its own category labels.
            TYPE_FAVORITE, TYPE_DISMISS -> {
                binding.chipAffirmation.text = resources.getString(R.string.affirmation)
                binding.chipQuote.text = resources.getString(R.string.quote)
                binding.chipMylist.typeface = Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
            }
            TYPE_HISTORY -> {
                // Checking today here fires the checked-change listener set just above, so the
                // first filter runs with the today chip.
                binding.chipToday.isChecked = true //기본값오늘
            }
            else -> {
                binding.chipAffirmation.text = resources.getString(R.string.category_mycontent)
                binding.chipQuote.text = resources.getString(R.string.category_mycontent_quote)
                binding.chipGoal.typeface = Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
                binding.chipTodo.typeface = Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
                binding.chipIdea.typeface = Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
                binding.chipThank.typeface = Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
            }
        }
        //이건 항상
        binding.chipAffirmation.typeface = Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
        binding.chipQuote.typeface = Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
    }

    /**
     * With isSimple the combined my-list chip is hidden. Otherwise the four single-category chips
     * are hidden, and the history screen also swaps the category chips for the today and yesterday
     * chips.
     */
    fun initChips(isSimple: Boolean) {
        if (isSimple) {
            binding.chipMylist.visibility = View.GONE
        } else {
            //안 보여줄 것
            binding.chipGoal.visibility = View.GONE
            binding.chipIdea.visibility = View.GONE
            binding.chipThank.visibility = View.GONE
            binding.chipTodo.visibility = View.GONE

            //일일 보기
            if(itemType == TYPE_HISTORY) {
                binding.chipAll.visibility= View.GONE
                binding.chipAffirmation.visibility= View.GONE
                binding.chipQuote.visibility= View.GONE
                binding.chipMylist.visibility= View.GONE

                //보여줄 것
                binding.chipToday.visibility= View.VISIBLE
                binding.chipYesterday.visibility= View.VISIBLE
            }
        }
    }

    fun initClickListener() {
        //뒤로가기
        binding.btnClose.onThrottleClick {
            // While the edit-action bar is visible, this button asks to confirm removing all items
            // instead of closing; the OK action is handed to RemoveAllItemsAction with this
            // activity.
            if(binding.fieldEditAction.isVisible) {
                //삭제 선택확인
                val title = getString(R.string.title_delete_all)
                val desc = getString(R.string.content_delete_all)
                val okStr = getString(R.string.confirm)
                val cancelStr = getString(R.string.cancel)
                val bundle = Bundle()
                bundle.putString("title", title)
                bundle.putString("desc", desc)
                bundle.putString("okStr", okStr)
                bundle.putString("cancelStr", cancelStr)
                bundle.putString("extraDesc", null)
                // An image resource of 0 and a null extra description are passed along in the
                // bundle.
                bundle.putInt("imgRes", 0)
                val dialog = DialogDefaultButton()
                dialog.arguments = bundle
                dialog.addOkListener(RemoveAllItemsAction(this))

                dialog.show(supportFragmentManager, "DeleteDialog")

                EventLogger.sendEventLog("click_user_item_all")
            } else {
                finish()
            }
        }
        //Floating button
        binding.btnAdd.onThrottleClick {
            EventLogger.sendEventLog("click_user_item_add")

            // The category code is sent as text; the result comes back through Contract2, which
            // reloads the list.
            Contract2.launch("${getCurrentCategoryCode()}")
        }

        binding.btnAddEmpty.onThrottleClick {
            EventLogger.sendEventLog("click_user_item_add")

            Contract2.launch("${getCurrentCategoryCode()}")
        }

        //Edit mode
        binding.btnEdit.onThrottleClick {
            EventLogger.sendEventLog("click_user_item_edit_mode")
            // Edit mode is toggled through the view model's UI state, which the UiStateObserver
            // collector receives.
            viewModel.updateState(UserAffirmationViewModel.UiEvent.EditModeChanged)
        }

        //취소
        binding.btnEditCancel.onThrottleClick {
            EventLogger.sendEventLog("click_user_item_edit_mode")
            // Cancelling resets the UI state and then reloads the list for the current type from
            // the view model.
            viewModel.updateState(UserAffirmationViewModel.UiEvent.ContentRefreshed)
            viewModel.getMyAffirmation(itemType)
        }

        //저장
        binding.btnEditSave.onThrottleClick {
            // Saving is left to the view model; the screen reacts through its collected flows.
            viewModel.applyItems()
        }

        //go top
        binding.btnMoveTop.onThrottleClick {
            binding.recyclerView.smoothScrollToPosition(0)
        }

        // Any scroll of the recycler view rechecks whether the move-to-top button should show.
        binding.recyclerView.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScrollChanged(v, scrollX, scrollY, oldScrollX, oldScrollY)
        }

        //Filter
        binding.chipAll.onThrottleClick { EventLogger.sendEventLog("click_filter_all") }
        binding.chipAffirmation.onThrottleClick { EventLogger.sendEventLog("click_filter_affirmation") }
        binding.chipQuote.onThrottleClick { EventLogger.sendEventLog("click_filter_quote") }
        binding.chipThank.onThrottleClick { EventLogger.sendEventLog("click_filter_thank") }
        binding.chipIdea.onThrottleClick { EventLogger.sendEventLog("click_filter_idea") }
        binding.chipTodo.onThrottleClick { EventLogger.sendEventLog("click_filter_todo") }
        binding.chipGoal.onThrottleClick { EventLogger.sendEventLog("click_filter_goal") }
        binding.chipMylist.onThrottleClick { EventLogger.sendEventLog("click_filter_mylist") }
        binding.chipToday.onThrottleClick { EventLogger.sendEventLog("click_history_today") }
        binding.chipYesterday.onThrottleClick { EventLogger.sendEventLog("click_history_yesterday") }
    }
}
