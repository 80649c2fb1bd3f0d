/*
 * Drives a screen for choosing content categories, split into three sections: affirmations (no big
 * category and not a my-list code), my-list entries, and quotes grouped by big category, each
 * shown by its own CategoryAdapter. onCreate sets up adapters, chips, the scroll listener and
 * buttons, then starts four lifecycle-bound collectors: category lists update the section
 * checkboxes, uiState and bigCategorys go to handler objects, and debounced editor actions run a
 * search. Scrolling started from code sets endY so the scroll listener skips chip syncing until
 * scrollY reaches that target. Quote adapters are matched to their recycler and title views by
 * comparing each adapter's bigCategory with the view tags. The grid-or-list choice is re-read from
 * PrefsStore on every layout switch.
 */
package net.melsara.category

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.firebase.crashlytics.FirebaseCrashlytics

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt

import lib.page.core.AppPrefs
import lib.page.core.BaseActivity2
import lib.page.core.CategoryItem
import lib.page.core.CategoryPopupWindow
import lib.page.core.PrefsStore
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.UiUtil
import lib.page.core.util.ViewExtensions.onThrottleClick

import net.melsara.R
import net.melsara.category.theme.GridSpacingItemDecoration
import net.melsara.databinding.ActivityCategoryBinding
import net.melsara.util.MyAffirmationContract2

@AndroidEntryPoint(BaseActivity2::class)
class CategoryActivity : Hilt_CategoryActivity() {

    /**
     * Obtained through viewModels(), so the instance is scoped to this activity and kept across
     * configuration changes.
     */
    val viewModel: CategoryViewModel by viewModels()

    lateinit var binding: ActivityCategoryBinding

    /**
     * My-list and affirmation sections each get their own CategoryAdapter; lazy creation means
     * each is built on its first use in the init methods.
     */
    private val myListAdapter by lazy {
        CategoryAdapter()
    }

    private val affirmationAdapter by lazy {
        CategoryAdapter()
    }

    /**
     * Lazy because an Activity's resources can't be read while it is being constructed; this first
     * runs when onCreate attaches the adapter.
     */
    private val searchRecommendAdapter by lazy {
        RecommendAdapter(
            resources.getStringArray(R.array.items_category_search).toList(),
            SearchRecommendHandler(this)::invoke
        )
    }

    /**
     * Assigned in the init block below. Registering during construction keeps it ahead of the
     * STARTED state, which registerForActivityResult requires.
     */
    var contract: ActivityResultLauncher<String>

    /**
     * Index i here and index i in quoteRecyclerViewList are used together in findCategoryItem, so
     * the two lists must stay in the same order.
     */
    var quoteAdapterList: ArrayList<CategoryAdapter> =
            arrayListOf()

    var quoteRecyclerViewList = arrayListOf<RecyclerView>()

    var quoteTextViewList = arrayListOf<TextView>()

    /**
     * Re-fetches categories unless the result count is exactly 0. The flag passed is true when
     * bigCategorys is null or non-empty (null != 0), and false only for an empty list.
     */
    init {
        contract = registerForActivityResult(
            MyAffirmationContract2()
        ) { count ->
            if (count == null || count != 0) {
                viewModel.getCategorys(viewModel.bigCategorys.value?.size != 0)
            }
        }
    }

    /**
     * Stays null until initCustomPopup runs. While it is null, the drop-down click only logs the
     * event and swaps the arrow icon.
     */
    var customPopup: CategoryPopupWindow? = null
    /**
     * Set by the popup's touch interceptor when a touch outside the popup lands on btnDropDown.
     * The button's ACTION_UP handler reads and clears it, so that same tap closes the popup
     * without reopening it.
     */
    private var _hasTouchedBtnDropDownInOutside: Boolean = false

    /**
     * Target scrollY of a scroll started from the drop-down; 0 means no such scroll is pending.
     * The scroll listener clears it once scrollY reaches it.
     */
    var endY: Int = 0
    /**
     * Defaults to 2 and takes the XML grid's span count in initAffirmationAdapter. Every grid
     * built when switching layouts uses this value.
     */
    var spanCount = 2

    /**
     * One shared decoration instance, added to the affirmation, my-list and quote recyclers alike.
     */
    val gridSpanDecoration = GridSpacingItemDecoration(2, UiUtil.getPixel(12))

    /**
     * Used when a list is in linear mode. It adds UiUtil.getPixel(12) on the left, right and
     * bottom of each item and nothing on top, so the space between rows comes from the bottom
     * edges only.
     */
    val linearSpanDecoration: RecyclerView.ItemDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = UiUtil.getPixel(12)
            outRect.set(pos, 0, pos, pos)
        }
    }

    /**
     * The status bar colour and icon style are set before super.onCreate. The binding must be
     * inflated before any init method below, because each of them uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.statusBarColor =
            getColor(R.color.status_color)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars =
            false

        super.onCreate(savedInstanceState)
        binding = ActivityCategoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initAffirmationAdapter()
        initViewMyListAdpater()
        quoteAdapterList = arrayListOf<CategoryAdapter>()
        quoteRecyclerViewList = arrayListOf<RecyclerView>()
        initChip()
        checkBubble()
        checkScrollY()
        setCategoryViewTypeBtn()
        setCategoryViewOrder()
        clickLisetner()
        updateBannerBottom(binding.root, binding.adView.root.id, binding.fieldContent.id)

        // Recommended search terms wrap into left-aligned rows instead of a single scrolling line.
        val lm = FlexboxLayoutManager(baseContext)
        lm.flexWrap = FlexWrap.WRAP
        lm.flexDirection = FlexDirection.ROW
        lm.justifyContent = JustifyContent.FLEX_START
        binding.recyclerRecommend.apply {
            adapter = searchRecommendAdapter
            layoutManager = lm
        }

        // Gives press feedback by swapping the label for an image on ACTION_DOWN and back on
        // ACTION_UP. Returning false leaves the event unconsumed, so the throttled click set in
        // clickLisetner still fires.
        binding.buttonDone.setOnTouchListener { v, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN -> {
                    binding.textDone.visibility = View.GONE
                    binding.imgDone.visibility = View.VISIBLE
                }
                MotionEvent.ACTION_UP -> {
                    binding.textDone.visibility = View.VISIBLE
                    binding.imgDone.visibility = View.GONE
                }
            }
            false
        }


        // 뷰모델 내용 레이아웃에 적용
        repeatOnStarted {
            // collectLatest cancels the previous block when a newer list arrives. Each list first
            // sets the three section checkboxes, then goes to UpdateCheckAllState.
            NonEmptyListFlow(viewModel.categorys).collectLatest { categorys ->
                    checkCategoryCheckBox(categorys)
                    UpdateCheckAllState(this@CategoryActivity)(categorys)
            }
        }

        repeatOnStarted {
            viewModel.uiState.collectLatest { CategoryStateHandler(this@CategoryActivity)(it) }
        }

        repeatOnStarted {
            viewModel.bigCategorys.collectLatest { QuoteListBuilder(this@CategoryActivity)(it) }
        }

        // After the 500 ms debounce, only the last action in a burst triggers a search. The search
        // reads the edit box's text at that moment, not the emitted value. launchIn(this) binds
        // the chain to the repeatOnStarted scope.
        repeatOnStarted {
            binding.editTop.editorActions()
                .debounce(500L)
                .onEach {
                    searchCategoryItem(binding.editTop.text.toString())
                }
                .launchIn(this)
        }
    }

    /**
     * none { !isChecked } is true when every item in the section is checked, and also when the
     * section is empty. For example, an empty my-list section leaves checkMylist checked. The
     * three filters match the section split used by the adapters.
     */
    private fun checkCategoryCheckBox(categorys: List<CategoryItem>) {
        binding.checkMylist.isChecked =
            categorys
                .filter {
                    CategoryViewModel.isMyList(it.category.code)
                }.none { !it.isChecked }

        binding.checkAffirmation.isChecked =
            categorys
                .filter {
                    it.category.bigCategory == null && !CategoryViewModel.isMyList(it.category.code)
                }.none { !it.isChecked }

        binding.checkQuote.isChecked =
            categorys
                .filter {
                    it.category.bigCategory != null
                }.none { !it.isChecked }

    }

    /**
     * Reads the "clickCategoryCode" extra, where 0 (also the default) means there is nothing to
     * find. Affirmations are searched first, then my list, then every quote adapter. The extra is
     * removed only after a match, so a later call, made once more lists have been submitted, can
     * still scroll to the item.
     */
    private fun findCategoryItem() {
        val focusCategoryCode = intent.getIntExtra("clickCategoryCode", 0)
        CLog.w("CATDBG_0212", "findCategoryItem = $focusCategoryCode")
        if (focusCategoryCode == 0) return

        var isFound = true
        if (affirmationAdapter.getItemPosition(focusCategoryCode) != -1) {
            scrollToPosition(binding.recyclerAffirmation, affirmationAdapter.getItemPosition(focusCategoryCode))
        } else if (myListAdapter.getItemPosition(focusCategoryCode) != -1) {
            scrollToPosition(binding.recyclerMyList, myListAdapter.getItemPosition(focusCategoryCode))
        } else {
            isFound = false
            // Every quote adapter that holds the code triggers a scroll, not only the first. Its
            // recycler is taken from the same index in quoteRecyclerViewList.
            quoteAdapterList.forEachIndexed { index, adapter ->
                CLog.e("CATDBG", "adapter.getItemPosition(focusCategoryCode) = ${adapter.getItemPosition(focusCategoryCode)}")
                CLog.e("CATDBG", "adapter = ${adapter.asyncListDiffer.currentList.size}")
                adapter.getItemPosition(focusCategoryCode).takeIf { it != -1 }?.let { position ->
                    scrollToPosition(quoteRecyclerViewList[index], position)
                    isFound = true
                }
            }
        }
        if (isFound) {
            intent.removeExtra("clickCategoryCode")
        }
    }

    /**
     * Dropdown choices 0, 1 and 2 scroll to affirmations, quotes and my list. endY is set before
     * each scroll so the scroll listener leaves the chips alone until the scroll ends. Targets sit
     * 10 px inside a field so the listener's top..bottom checks match it. The affirmation target
     * is 1 rather than 0, because 0 would clear endY's meaning and would also re-expand the app
     * bar.
     */
    fun initCustomPopup(index: Int) {
        val popupWindow = CategoryPopupWindow(this@CategoryActivity, index != 0
        ) { _, dropDownIndex ->
            when (dropDownIndex) {
                0 -> {
                    EventLogger.sendEventLog("click_dropdown_affirmation")
                    this.endY = 1
                    scrollToField(1)
                }

                1 -> {
                    this.endY = binding.fieldQuoteAll.top+10
                    scrollToField(binding.fieldQuoteAll.top+10)
                    EventLogger.sendEventLog("click_dropdown_quote")

                }

                2 -> {
                    this.endY = binding.fieldMylist.top+10
                    scrollToField(binding.fieldMylist.top+10)
                    EventLogger.sendEventLog("click_dropdown_mylist")

                }
            }
        }
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent, null))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.setOnDismissListener {
            binding.btnDropDown.setImageResource(R.drawable.btn_drop_down)
        }
        // ACTION_OUTSIDE reaches this interceptor because isOutsideTouchable is true. A touch on
        // the drop-down button dismisses the popup and is consumed; any other outside touch
        // dismisses it and passes through. All other actions call performClick on the popup view
        // and return false, so normal dispatch continues.
        popupWindow.setTouchInterceptor { view, event ->
            when (event.action) {
                MotionEvent.ACTION_OUTSIDE -> {
                    // 드롭다운 버튼의 화면상 영역
                    val globalVisibleRect = Rect()
                    // The global visible rect uses screen coordinates, the same space as rawX and
                    // rawY, so the rounded raw point can be tested against it directly.
                    binding.btnDropDown.getGlobalVisibleRect(globalVisibleRect)
                    // Anchor뷰 터치 여부 판단
                    val hasTouchedAnchorView = globalVisibleRect.contains(
                        event.rawX.roundToInt(),
                        event.rawY.roundToInt()
                    )

                    if (hasTouchedAnchorView) {

                        // 팝업 윈도우가 나타나 있는 상태에서 또한번 클릭시
                        _hasTouchedBtnDropDownInOutside = true
                        // 팝업 윈도우를 종료한다
                        popupWindow.dismiss()
                        true
                    } else {
                        popupWindow.dismiss()
                        false
                    }
                }

                else -> {
                    view.performClick()
                    false
                }
            }
        }
        customPopup = popupWindow

    }

    /**
     * Turning the item animator off makes resubmitted lists redraw without item-change animations.
     * When the XML layout manager is a grid, its span count is copied into both the decoration and
     * spanCount, so later grid switches keep it.
     */
    fun initAffirmationAdapter() {
        binding.recyclerAffirmation.apply {
            this.adapter = this@CategoryActivity.affirmationAdapter
            this.itemAnimator = null
            if (binding.recyclerAffirmation.layoutManager is GridLayoutManager) {
                val layoutManager = binding.recyclerAffirmation.layoutManager as GridLayoutManager
                gridSpanDecoration.spanCount = layoutManager.spanCount
                spanCount = gridSpanDecoration.spanCount
            }
            this.addItemDecoration(gridSpanDecoration)

        }

        this.affirmationAdapter.apply {
            onClickCategory =  {
                viewModel.clickItem(it, binding.fieldSearch.isVisible)
            }
            // Looks the item up by adapter position in the differ's current list, so the position
            // must be valid for the list that is on screen.
            onClickCategoryPos = {
                viewModel.clickItem(asyncListDiffer.currentList[it], binding.fieldSearch.isVisible)
            }
        }
    }

    /**
     * Tapping a my-affirmation entry opens the contract with the category code as a string. The
     * result is handled by the callback in the init block.
     */
    fun initViewMyListAdpater() {
        binding.recyclerMyList.apply {
            this.adapter = this@CategoryActivity.myListAdapter
            this.itemAnimator = null
            this.addItemDecoration(gridSpanDecoration)
        }
        this.myListAdapter.apply {
            onClickMyAffirmation = { item ->
                contract.launch(item.category.code.toString())
            }
            onClickCategory = {
                viewModel.clickItem(it, binding.fieldSearch.isVisible)
            }
        }
    }



    fun clickLisetner() {
        binding.btnMoveTop.onThrottleClick {
            binding.scrollView.post {
                scrollToField(0)
            }
        }

        binding.btnSearchBack.onThrottleClick {
            endSearchMode()
        }

        binding.btnSearchClear.onThrottleClick {
            binding.editTop.setText("")
        }

        // Enters search mode by showing the search and recommendation fields and hiding the top
        // bar, collapse area and done button. It also gives the coordinator a top margin of
        // UiUtil.getPixel(30), which endSearchMode resets to 0.
        binding.btnSearch.onThrottleClick {
            EventLogger.sendEventLog("click_search_btn")

            binding.fieldSearch.visibility = View.VISIBLE
            binding.fieldRecommend.visibility = View.VISIBLE

            binding.fieldTop.visibility = View.GONE
            binding.lineTop.visibility = View.GONE


            binding.fieldCollapse.visibility = View.GONE

            binding.buttonDone.visibility = View.GONE

            val params = binding.fieldCoordinator.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, UiUtil.getPixel(30), 0, 0)
            binding.fieldCoordinator.layoutParams = params

        }

        // editCategoryData rewrites item names with counts on the view model's current list
        // objects. clickSaveAndFinish runs only after that suspend call returns.
        binding.buttonDone.onThrottleClick {
            lifecycleScope.launch {
                editCategoryData(
                    viewModel.categorys.value
                )
                clickSaveAndFinish(this@CategoryActivity)
            }
        }

        // Logs the box's checked state as on or off and passes the same state to the view model.
        // The two other section boxes below follow the same pattern.
        binding.checkQuote.onThrottleClick {
            if (binding.checkQuote.isChecked) {
                EventLogger.sendEventLog("check_quote_all_on")
            } else {
                EventLogger.sendEventLog("check_quote_all_off")
            }
            viewModel.onClickAllQuote(binding.checkQuote.isChecked)
        }

        binding.checkAffirmation.onThrottleClick {
            if (binding.checkAffirmation.isChecked) {
                EventLogger.sendEventLog("check_affirmation_all_on")
            } else {
                EventLogger.sendEventLog("check_affirmation_all_off")
            }
            viewModel.onClickAllAffirmation(binding.checkAffirmation.isChecked)
        }

        binding.checkMylist.onThrottleClick {
            if (binding.checkMylist.isChecked) {
                EventLogger.sendEventLog("check_mylist_all_on")
            } else {
                EventLogger.sendEventLog("check_mylist_all_off")
            }
            viewModel.onClickAllMyList(binding.checkMylist.isChecked)
        }

        binding.textTitleAffirmation.onThrottleClick {
            EventLogger.sendEventLog("click_affirmation_explain")
            val intent = Intent(this, ExplainActivity::class.java)
            intent.putExtra("isAffirmation", true)
            startActivity(intent)
        }

        binding.textTitleQuote.onThrottleClick {
            EventLogger.sendEventLog("click_quote_explain")
            val intent = Intent(this, ExplainActivity::class.java)
            intent.putExtra("isAffirmation", false)
            startActivity(intent)
        }

        // ACTION_DOWN is consumed so that ACTION_UP arrives here. On ACTION_UP, a tap that just
        // closed the popup from outside is swallowed by clearing the flag; otherwise performClick
        // reaches the throttled handler below. Any other action goes to the activity's
        // onTouchEvent.
        binding.btnDropDown.setOnTouchListener { view, event ->
            return@setOnTouchListener when (event.action) {
                MotionEvent.ACTION_DOWN->
                    true
                MotionEvent.ACTION_UP -> {
                    if (_hasTouchedBtnDropDownInOutside) {
                        _hasTouchedBtnDropDownInOutside = false
                    } else {
                        view.performClick()
                    }
                    true
                }
                else -> onTouchEvent(event)
            }
        }

        // Does nothing more while the popup is already showing.
        binding.btnDropDown.onThrottleClick {
            EventLogger.sendEventLog("click_cateogry_dropdown")
            if (customPopup?.isShowing == true) {
                return@onThrottleClick
            }
            // Picks the section to highlight from the scroll position. A scrollY within
            // 0..fieldAffirmation.bottom gives 0, a position inside fieldQuoteAll gives 1, and
            // anything else, including gaps between fields, gives 2.
            val index = binding.scrollView.scrollY.let {
                if (it in 0..binding.fieldAffirmation.bottom) {
                    0
                } else {
                    if (it in binding.fieldQuoteAll.top..binding.fieldQuoteAll.bottom) {
                        1
                    } else {
                        2
                    }
                }
            }
            // All three rows are cleared first, so exactly one row ends up selected with its check
            // icon showing.
            customPopup?.let { op ->
                op.binding.run {
                    fieldAffirmation.isSelected = false
                    checkAffirmation.visibility = View.INVISIBLE
                    fieldQuote.isSelected = false
                    checkQuote.visibility = View.INVISIBLE
                    fieldMylist.isSelected = false
                    checkMylist.visibility = View.INVISIBLE

                    when (index) {
                        0 -> {
                            fieldAffirmation.isSelected = true
                            checkAffirmation.visibility = View.VISIBLE
                        }

                        1 -> {
                            fieldQuote.isSelected = true
                            checkQuote.visibility = View.VISIBLE
                        }
                        else -> {
                            fieldMylist.isSelected = true
                            checkMylist.visibility = View.VISIBLE
                        }

                    }
                }
            }

            // The popup opens just below the button with a UiUtil.getPixel(6) offset, and the
            // arrow flips up. The dismiss listener set in initCustomPopup flips it back down.
            customPopup?.showAsDropDown(binding.btnDropDown, 0, UiUtil.getPixel(6))
            binding.btnDropDown.setImageResource(R.drawable.btn_drop_up)
        }

        // Tapping the row toggles checkAll. That box uses a checked-change listener, so it fires
        // on every change of its state, including changes made from code, not only on taps.
        binding.fieldAll.onThrottleClick {
            binding.checkAll.performClick()
        }

        binding.checkAll.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                EventLogger.sendEventLog("check_category_all_on")
            } else {
                EventLogger.sendEventLog("check_category_all_off")
            }
            viewModel.onClickAllCategory(isChecked)
        }

        binding.textClose.onThrottleClick {
            finish()
        }
    }

    /**
     * Posted so the scroll runs after pending layout. The app bar expands only for a target of 0
     * and collapses for any other target.
     */
    fun scrollToField(endY: Int) {
            binding.scrollView.post {
                binding.scrollView.smoothScrollTo(0, endY)
                binding.appbar.setExpanded(endY == 0, true)
            }
    }

    /**
     * The hint bubble shows only while FIRST_ENTRY_CATEGORY is unset or true. The flag is cleared
     * right away, so later entries skip it. The bubble hides after 5 s, and the job lives in
     * lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    fun checkBubble() {
        if (PrefsStore.getBoolean("FIRST_ENTRY_CATEGORY", true)) {
            binding.bubbleAffirmation.visibility = View.VISIBLE
            lifecycleScope.launch(Dispatchers.IO) {
                delay(5000)
                withContext(Dispatchers.Main) {
                    binding.bubbleAffirmation.visibility = View.GONE
                }
            }
            PrefsStore.putBoolean("FIRST_ENTRY_CATEGORY", false)
        }
    }

    fun checkScrollY() {
        // The move-to-top button hides at scrollY 0 or 1.
        binding.scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
            binding.btnMoveTop.visibility = if (scrollY <= 1) View.GONE else View.VISIBLE
            // Suppression trace: with endY = 510, scrollY 200 returns early with endY kept. At
            // 510, endY resets to 0 and the chips are synced for that position.
            when {
                endY == scrollY -> {
                    this.endY = 0
                }
            }

            if (this.endY != 0) return@OnScrollChangeListener


            if (binding.fieldAssistance.visibility == View.VISIBLE) {
                binding.fieldAssistance.visibility = View.GONE
            }

            when {
                // The branches are checked in order and match only inside a field. A scrollY in a
                // gap between fields leaves the chips unchanged.
                scrollY in 0..binding.fieldAffirmation.bottom -> {
                    binding.chipAffirmation.isChecked = true
                    binding.horizontalScorll.post {
                        binding.horizontalScorll.smoothScrollTo(0, 0)
                    }
                }

                scrollY in binding.fieldQuoteAll.top..binding.fieldQuoteAll.bottom -> {
                    binding.chipQuote.isChecked = true
                }

                scrollY in binding.fieldMylist.top..binding.fieldMylist.bottom -> {
                    binding.chipMylist.isChecked = true
                    binding.horizontalScorll.post {
                        binding.horizontalScorll.smoothScrollTo(binding.chipMylist.right, 0)
                    }
                }
            }
        })
    }

    /**
     * The event name is built from the term itself. Any exception from the logger is recorded to
     * Crashlytics instead of propagating, and the keyboard is hidden either way.
     */
    fun onClickSearchRecommend(text: String) {
        binding.editTop.setText(text)
        try {
            EventLogger.sendEventLog("click_search_$text")
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        hideKeyboardFrom(this@CategoryActivity, binding.editTop)
    }

    /**
     * When the recycler is laid out and has no pending layout, the offset is measured now.
     * Otherwise it is measured on the next layout change, through a listener that removes itself
     * after one call. If the item view is not laid out, findViewByPosition returns null and no
     * scroll happens.
     */
    private fun scrollToPosition(recyclerView: RecyclerView, pos: Int) {
        if (ViewCompat.isLaidOut(recyclerView) && !recyclerView.isLayoutRequested) {
            val coordinatorLocation = IntArray(2)
            binding.scrollView.getLocationInWindow(coordinatorLocation)
            val view = recyclerView
                .layoutManager?.findViewByPosition(pos)
            if (view != null) {
                val itemList = IntArray(2)
                recyclerView.getLocationInWindow(
                    itemList
                )
                val listOffset = itemList[1] - coordinatorLocation[1]
                // The recycler's window Y minus the scroll view's window Y, plus the item's top,
                // with 40 px left above it. Example: scroll view at 200, recycler at 900, item top
                // 300 gives 900 − 200 + 300 − 40 = 960.
                val sumY = (listOffset + view.top) - 40
                binding.scrollView.smoothScrollTo(0, sumY)
            }
        } else {
            recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    p1: Int,
                    p2: Int,
                    p3: Int,
                    p4: Int,
                    p5: Int,
                    p6: Int,
                    p7: Int,
                    p8: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    val coordinatorLocation = IntArray(2)
                    binding.scrollView.getLocationInWindow(coordinatorLocation)
                    val itemView = recyclerView
                        .layoutManager?.findViewByPosition(pos)
                    if (itemView != null) {
                        val itemList = IntArray(2)
                        recyclerView.getLocationInWindow(itemList)
                        val listOffset = itemList[1] - coordinatorLocation[1]
                        val sumY = listOffset + itemView.top - 40
                        binding.scrollView.smoothScrollTo(0, sumY)
                    }
                }
            })
        }
    }

    /**
     * All three chips use the same semibold font. Each chip scrolls to its field's top. The
     * affirmation chip also scrolls the chip row to its start, and the my-list chip scrolls it to
     * chipMylist.right so the last chip is in view.
     */
    fun initChip() {
        binding.chipAffirmation.typeface =
            Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
        binding.chipQuote.typeface =
            Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)
        binding.chipMylist.typeface =
            Typeface.create(ResourcesCompat.getFont(this, R.font.pretendard_semibold), Typeface.NORMAL)



        binding.chipAffirmation.onThrottleClick {
            binding.scrollView.post {
                scrollToField(0)
            }
            binding.horizontalScorll.post {
                binding.horizontalScorll.smoothScrollTo(0, 0)
            }
        }
        binding.chipQuote.onThrottleClick {
            binding.scrollView.post {
                scrollToField(binding.fieldQuoteAll.top)
            }
        }
        binding.chipMylist.onThrottleClick {
            binding.scrollView.post {
                scrollToField(binding.fieldMylist.top)
            }
            binding.horizontalScorll.post {
                binding.horizontalScorll.smoothScrollTo(binding.chipMylist.right, 0)
            }
        }
    }

    /**
     * Toggles between "normal" and "ranom", writing both the stored pref and AppPrefs.orderItem.
     * The condition reads the stored value, so any value other than "normal" switches to "normal".
     */
    private fun setCategoryViewOrder() {
        setViewOrderText()
        binding.btnViewOrder.onThrottleClick {
            val isNormal = AppPrefs.getString("key_order_item") == "normal"
            if (isNormal) {
                AppPrefs.store.prefs.putString("key_order_item", "ranom")
                AppPrefs.orderItem = "ranom"
            } else {
                AppPrefs.store.prefs.putString("key_order_item", "normal")
                AppPrefs.orderItem = "normal"
            }
            setViewOrderText()
        }

    }

    /**
     * Reads the in-memory orderItem. A value that is neither string leaves the label and icon as
     * they were.
     */
    private fun setViewOrderText() {
        if (AppPrefs.orderItem == "normal") {
            binding.textViewOrder.text = getString(R.string.txt_view_in_order)
            binding.imgViewOrder.setImageResource(R.drawable.icon_view_in_order)
        } else if (AppPrefs.orderItem == "ranom") {
            binding.textViewOrder.text = getString(R.string.txt_view_in_random)
            binding.imgViewOrder.setImageResource(R.drawable.icon_view_in_random)

        }
    }

    /**
     * "image" means grid and any other value, default "text", means list. The icon shows the mode
     * a tap switches to. After each toggle all three sections are laid out again from the view
     * model's current list.
     */
    fun setCategoryViewTypeBtn() {
        val view_type = PrefsStore.getString(
            "DIALOG_CATEGORY_SHOWT_TYPE",
            "text"
        )
        when (view_type) {
            "image" -> {
                binding.imgViewType.setImageResource(R.drawable.icon_view_type_list)
            }
            else -> {
                binding.imgViewType.setImageResource(R.drawable.icon_view_type_grid)
            }
        }

        binding.btnViewType.onThrottleClick {
            val view_type = PrefsStore.getString(
                "DIALOG_CATEGORY_SHOWT_TYPE",
                "text"
            )
            if (view_type == "image") {
                PrefsStore.putString(
                    "DIALOG_CATEGORY_SHOWT_TYPE",
                    "text"
                )
                binding.imgViewType.setImageResource(R.drawable.icon_view_type_grid)
                EventLogger.sendEventLog("category_select_type_list")
            } else {
                PrefsStore.putString(
                    "DIALOG_CATEGORY_SHOWT_TYPE",
                    "image"
                )
                binding.imgViewType.setImageResource(R.drawable.icon_view_type_list)
                EventLogger.sendEventLog("category_select_type_grid")
            }
            changeViewTypeMylist(viewModel.categorys.value.filter { CategoryViewModel.isMyList(it.category.code) })
            changeViewType(viewModel.categorys.value.filter { it.category.bigCategory == null }.filter {
                !CategoryViewModel.isMyList(it.category.code)
            })
            changeViewTypeQuote(viewModel.categorys.value.filter { it.category.bigCategory != null })
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the grid check must come first; the linear
     * branch is reached only for a plain linear manager. When the manager already matches the
     * pref, only the list is resubmitted.
     */
    fun changeViewType(data: List<CategoryItem>) {
        val isImage = PrefsStore.getString(
            "DIALOG_CATEGORY_SHOWT_TYPE",
            "text"
        ) == "image"
        if (binding.recyclerAffirmation.layoutManager is GridLayoutManager) {
            //리니어로 바꾸어야하는 상황
            if (!isImage) {
                val layoutManager = LinearLayoutManager(this@CategoryActivity)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                binding.recyclerAffirmation.removeItemDecoration(gridSpanDecoration)
                binding.recyclerAffirmation.addItemDecoration(linearSpanDecoration)
                binding.recyclerAffirmation.layoutManager = layoutManager
            }
        } else
            if (binding.recyclerAffirmation.layoutManager is LinearLayoutManager) {
                if (isImage) {
                    //그리드로 바꾸어야하는 상황
                    val layoutManager = GridLayoutManager(this@CategoryActivity, spanCount)
                    // The grid is built with the current spanCount. Both decorations are removed
                    // before the grid one is added, so that one is left alone on the view.
                    binding.recyclerAffirmation.layoutManager = layoutManager
                    binding.recyclerAffirmation.removeItemDecoration(gridSpanDecoration)
                    binding.recyclerAffirmation.removeItemDecoration(linearSpanDecoration)
                    binding.recyclerAffirmation.addItemDecoration(
                        gridSpanDecoration)
            }
        }

        affirmationAdapter.submitList(data) {
            CLog.d("CATDBG_0212", "submite affirmationAdapter ")
        }
    }

    /**
     * Same switch as above for any recycler, without submitting a list. Removing both decorations
     * before adding one leaves only the decoration for the new mode.
     */
    fun changeViewType(recyclerView: RecyclerView) {
        val isImage = PrefsStore.getString(
            "DIALOG_CATEGORY_SHOWT_TYPE",
            "text"
        ) == "image"
        if (recyclerView.layoutManager is GridLayoutManager) {
            //리니어로 바꾸어야하는 상황
            if (!isImage) {
                val layoutManager = LinearLayoutManager(this@CategoryActivity)
                layoutManager.orientation = LinearLayoutManager.VERTICAL
                recyclerView.removeItemDecoration(gridSpanDecoration)
                recyclerView.removeItemDecoration(linearSpanDecoration)
                recyclerView.addItemDecoration(
                    linearSpanDecoration
                )
                recyclerView.layoutManager = layoutManager
            }
        } else
            if (recyclerView.layoutManager is LinearLayoutManager) {
                if (isImage) {
                    //그리드로 바꾸어야하는 상황
                    val layoutManager = GridLayoutManager(this@CategoryActivity, spanCount)
                    recyclerView.removeItemDecoration(gridSpanDecoration)
                    recyclerView.removeItemDecoration(linearSpanDecoration)
                    recyclerView.addItemDecoration(gridSpanDecoration)
                    recyclerView.layoutManager = layoutManager
            }
        }
    }

    /**
     * The layout is switched before the filtered my-list items are submitted.
     */
    fun changeViewTypeMylist(data: List<CategoryItem>) {
        changeViewType(binding.recyclerMyList)

        myListAdapter.submitList(data)
    }

    fun changeViewTypeQuote(data: List<CategoryItem>) {
        quoteAdapterList.forEach { adapter ->
            val newList = data.filter {
                // The big category string is parsed as an Int and compared with the adapter's
                // bigCategory.
                it.category.bigCategory!!.toInt() == adapter.bigCategory
            }
            // temp[0] requires a recycler whose tag equals this adapter's bigCategory.
            val temp = quoteRecyclerViewList.filter { it.tag == adapter.bigCategory }
            changeViewType(temp[0])
            adapter.submitList(newList)
        }

    }

    /**
     * The nine counts are read in sequence on the IO dispatcher. The names are then rewritten on
     * the caller's context as "<label> (<count>)"; for example, 12 favorite affirmations gives
     * "<category_favorite_affirmation> (12)". Only the first item with each code changes, and a
     * missing code is skipped. The items are changed in place, so lists that share them see the
     * new names.
     */
    suspend fun editCategoryData(categories: List<CategoryItem>) {
        var favoriteAffirmationCount = 0L
        var favoriteQuoteCount = 0L
        var mycontentCount = 0L
        var myQuoteCount = 0L
        var goalCount = 0L
        var ideaCount = 0L
        var todoCount = 0L
        var thankCount = 0L
        var favoriteSize = 0L
        withContext(Dispatchers.IO) {
            favoriteAffirmationCount = viewModel.getTotalAffirmationCount()
            favoriteQuoteCount = viewModel.getTotalQuotesCount()
            mycontentCount = viewModel.getTotalMyContentCount()
            myQuoteCount = viewModel.getTotalMyQuoteCount()
            goalCount = viewModel.getTotalGoalCount()
            todoCount = viewModel.getTotalTodoCount()
            ideaCount = viewModel.getTotalIdeaCount()
            thankCount = viewModel.getTotalThankCount()
            favoriteSize = viewModel.clickedMyList.size.toLong()
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_FAVORITE
        }?.let {
            it.category.name = getString(R.string.category_favorite_affirmation) + " ($favoriteAffirmationCount)"
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_MY_CONTENT
        }?.let {
            it.category.name = getString(R.string.category_mycontent) + " ($mycontentCount)"
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_FAVORITE_QUOTE
        }?.let {
            it.category.name = getString(R.string.category_favorite_quote) + " ($favoriteQuoteCount)"
            // Setting bigCategory to "0" moves favorite quotes into the quote section, where the
            // adapter whose bigCategory is 0 picks them up.
            it.category.bigCategory = "0"
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_MY_QUOTE
        }?.let {
            it.category.name = getString(R.string.category_mycontent_quote) + " ($myQuoteCount)"
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_MY_GOAL
        }?.let {
            it.category.name = getString(R.string.goal) + " ($goalCount)"
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_MY_TODO
        }?.let {
            it.category.name = getString(R.string.todo) + " ($todoCount)"
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_MY_IDEA
        }?.let {
            it.category.name = getString(R.string.idea) + " ($ideaCount)"
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_MY_THANK
        }?.let {
            it.category.name = getString(R.string.thank_diary) + " ($thankCount)"
        }

        categories.firstOrNull {
            it.category.code == CategoryViewModel.CODE_CATEGORY_FAVORITE_MY_LIST
        }?.let {
            it.category.name = getString(R.string.favorite_mylist) + " ($favoriteSize)"
        }
    }

    /**
     * Any failure while hiding the keyboard is silently ignored.
     */
    fun hideKeyboardFrom(context: Context, view: View) {
        try {
            val imm = context.getSystemService( Context.INPUT_METHOD_SERVICE ) as InputMethodManager
            imm.hideSoftInputFromWindow( view.windowToken,0)
        }catch (e: Exception) {

        }

    }

    /**
     * With no categories loaded it returns before changing any view.
     */
    suspend fun searchCategoryItem(keyword: String) {
        if (viewModel.categorys.value.isEmpty()) return
        setVisible(binding.fieldRecommend, false)

        // Case-insensitive substring match on the name; an item whose name is null never matches.
        // Example: keyword "Love" matches "self love".
        val categorys_afffilter = viewModel.categorys.value.filter {
            it.category.name?.lowercase()?.contains(keyword.lowercase()) == true
        }

        setVisible(binding.fieldEmpty, categorys_afffilter.isEmpty())
        editCategoryData(categorys_afffilter)

        val categorysAffirmation = categorys_afffilter
            .filter {
                it.category.bigCategory == null
            }.filter {
                !CategoryViewModel.isMyList(it.category.code)
            }
        // The affirmation field and lineQuote are shown or hidden together, and the quote field
        // with lineMylist below likewise.
        setVisible(binding.fieldAffirmation, categorysAffirmation.isNotEmpty(), binding.lineQuote)
        affirmationAdapter.submitList(categorysAffirmation)

        val categorysMylist = categorys_afffilter
            .filter {
                CategoryViewModel.isMyList(it.category.code)
            }
        myListAdapter.submitList(categorysMylist)
        setVisible(binding.fieldMylist, categorysMylist.isNotEmpty())

        val categorysQuote = categorys_afffilter
            .filter {
                it.category.bigCategory != null
            }

        setVisible(binding.fieldQuoteAll, categorysQuote.isNotEmpty(), binding.lineMylist)
        // With no quote matches the quote adapters are not resubmitted; the whole quote field is
        // already hidden.
        if (categorysQuote.isEmpty()) return

        quoteAdapterList.forEach { adapter ->
            val newList = categorysQuote.filter {
                it.category.bigCategory!!.toInt() == adapter.bigCategory
            }

            // Groups other than 0 have a title view, shown or hidden with its recycler. Group 0
            // only has its recycler toggled.
            if (adapter.bigCategory != 0) {
                val textView = quoteTextViewList.firstOrNull {
                    it.tag == adapter.bigCategory
                }
                val recyclerView = quoteRecyclerViewList.firstOrNull {
                    it.tag == adapter.bigCategory
                }

                setVisible(textView, newList.isNotEmpty(), recyclerView)
            } else {
                val recyclerView = quoteRecyclerViewList.firstOrNull {
                    it.tag == adapter.bigCategory
                }

                setVisible(recyclerView, newList.isNotEmpty())
            }
            adapter.submitList(newList)
        }
    }

    /**
     * Switches to the main dispatcher, so it can be called from any context. It gives up to three
     * views the same visibility and skips null ones.
     */
    suspend fun setVisible(view: View?, isVisible: Boolean, view2: View? = null, view3: View? = null) {
        withContext(Dispatchers.Main) {
            view?.visibility = if (isVisible) View.VISIBLE else View.GONE
            view2?.visibility = if (isVisible) View.VISIBLE else View.GONE
            view3?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Undoes the layout changes made by the search button and clears the keyword. The full
     * category list is then reapplied through setCategoryItems, inside lifecycleScope because that
     * call suspends.
     */
    fun endSearchMode() {
        lifecycleScope.launch {
            hideKeyboardFrom(this@CategoryActivity, binding.editTop)
            binding.editTop.setText("")
            binding.fieldSearch.visibility = View.GONE
            binding.fieldRecommend.visibility = View.GONE
            binding.fieldEmpty.visibility = View.GONE

            binding.fieldTop.visibility = View.VISIBLE
            binding.lineTop.visibility = View.VISIBLE


            binding.fieldCollapse.visibility = View.VISIBLE

            val params = binding.fieldCoordinator.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, 0, 0, 0)
            binding.fieldCoordinator.layoutParams = params

            binding.fieldAffirmation.visibility = View.VISIBLE

            binding.fieldMylist.visibility = View.VISIBLE

            // The quote field shows only when bigCategorys is non-null and non-empty.
            binding.fieldQuoteAll.visibility =
                if (!(viewModel.bigCategorys.value?.isEmpty() ?: true))
                    View.VISIBLE
                else View.GONE


            // Titles tagged 0 stay hidden, matching the untitled group 0 in searchCategoryItem.
            quoteTextViewList.forEach { textView ->
                if (textView.tag != 0) {
                    textView.visibility = View.VISIBLE
                }
            }

            quoteRecyclerViewList.forEach { recyclerView ->
                recyclerView.visibility = View.VISIBLE
            }
            binding.buttonDone.visibility = View.VISIBLE

            val categorys = viewModel.categorys.value
            setCategoryItems(categorys)
        }
    }

    /**
     * Refreshes counts in the names first, so all three sections show the updated labels.
     */
    suspend fun setCategoryItems(categories: List<CategoryItem>) {
        editCategoryData(categories)
        changeViewType(binding.recyclerMyList)

        myListAdapter.submitList(categories.filter { CategoryViewModel.isMyList(it.category.code) }) {
            CLog.d("CATDBG_0212", "submite myListAdapter")
        }
        changeViewType(
            categories
            .filter { it.category.bigCategory == null }
            .filter {
                    !CategoryViewModel.isMyList(it.category.code)
            }
        )

        val categorysQuote = (categories
            .filter {
                it.category.bigCategory != null
            })
        CLog.d("CATDBG", "명언 init ")

        // Each quote adapter gets the items whose parsed big category equals its own, and its
        // tagged recycler, if any, gets the current layout.
        quoteAdapterList.forEachIndexed { index, adapter ->
            val quoteNewList = categorysQuote.filter {
                it.category.bigCategory!!.toInt() == adapter.bigCategory
            }
            val recycler = quoteRecyclerViewList.firstOrNull {
                it.tag == adapter.bigCategory
            }

            if (recycler != null) {
                changeViewType(recycler)
            }
            adapter.submitList(quoteNewList) {
                // Only the last adapter's commit callback calls findCategoryItem, after that list
                // has been applied, so its item positions exist. If quoteAdapterList is empty,
                // findCategoryItem is never called from here.
                if (quoteAdapterList.lastIndex == index) {
                    val adapterRecycler = quoteRecyclerViewList.filter {
                        it.adapter == adapter
                    }.getOrNull(0)
                    if (adapterRecycler != null) {
                        findCategoryItem()
                    }
                }
                CLog.d("CATDBG_0212", "submite myListAdapter $index 번째")
            }
        }

        // 뷰모델 내용 레이아웃에 적용
        val checkedCount = categories.count { it.isChecked }
        // Saving is enabled only when at least one category is checked. The label shows the count;
        // for example, 3 checked gives "<str_save> (3)".
        binding.buttonDone.isEnabled = checkedCount != 0

        binding.textDone.text = (
                resources.getString(R.string.str_save) + " ($checkedCount)"
                )
    }

    /**
     * Gives each section its filtered list like setCategoryItems, but does not refresh names, does
     * not relayout the affirmation or quote recyclers, and does not touch the done button.
     */
    fun submitNewList(categories: List<CategoryItem>) {
        changeViewType(binding.recyclerMyList)
        myListAdapter.submitList(categories.filter {
            CategoryViewModel.isMyList(it.category.code) })
        affirmationAdapter.submitList(categories
            .filter {
                it.category.bigCategory == null
            }
            .filter {
                !CategoryViewModel.isMyList(it.category.code)
            }
        )
        val categorysQuote = (categories
            .filter {
                it.category.bigCategory != null
            })
        quoteAdapterList.forEach { adapter ->
            val quoteNewList = categorysQuote.filter {
                it.category.bigCategory!!.toInt() == adapter.bigCategory
            }
            adapter.submitList(quoteNewList)
        }
    }

}
