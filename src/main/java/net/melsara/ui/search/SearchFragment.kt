/*
 * Runs a search screen made of a text box, a horizontal list of subject filters and a child
 * container that switches between a history fragment and a result fragment. Text sent from the
 * search icon or the IME done action goes into the view model's query flow. performSearch collects
 * that flow, shows the result fragment, records the query and starts the search. Other collectors
 * pass paging data, per-subject counts, the selected subject and a loading flag on to the child
 * fragment and the subject adapter. All collectors start in onViewCreated on viewLifecycleOwner's
 * scope, after onCreateView has built the binding, and initSubjects runs before them so the
 * adapter exists. The view model is activity-scoped, so it outlives this view; onDestroyView calls
 * clearViewModel on it.
 */
package net.melsara.ui.search

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.core.view.isGone
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagingData
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import lib.page.core.SearchResultItem
import lib.page.core.Subject
import lib.page.core.SubjectCount
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.databinding.FragmentSearchBinding
import net.melsara.ui.search.adapter.SearchSubjectAdapter
import net.melsara.ui.search.history.SearchHistoryFragment
import net.melsara.ui.search.result.SearchResultFragment

/**
 * These strings serve as both the fragment tag and the back stack entry name in
 * replaceSubFragment.
 */
private const val SEARCH_HISTORY_FRAGMENT = "SearchHistoryFragment"
private const val SEARCH_RESULT_FRAGMENT = "SearchResultFragment"

/**
 * Both child fragments are injected single instances that every swap reuses. Their views are null
 * while they are not attached, which is why callers check view or isAdapterInitialized before
 * touching them.
 */
@AndroidEntryPoint(Fragment::class)
class SearchFragment @Inject constructor() : Hilt_SearchFragment() {
    private val searchViewModel: SearchViewModel by activityViewModels()

    @Inject
    lateinit var searchHistoryFragment: SearchHistoryFragment
    private val emptyStr = ""

    private lateinit var adapter: SearchSubjectAdapter
    /**
     * Kept so onDestroyView can cancel the query collector explicitly. The other collectors end
     * with viewLifecycleOwner's scope.
     */
    private var searchQueryJob: Job? = null
    @Inject
    lateinit var searchResultFragment: SearchResultFragment
    private var _binding: FragmentSearchBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Each selected-subject emission reruns the current globalText search for that subject. While
     * globalText is empty, picking a subject does nothing.
     */
    private fun checkSelectedSubject() {
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.selectedSubject.collect { subject ->
                if (searchViewModel.globalText.isNotEmpty()) {
                    // Read once, so the loading call before the search and the scroll call after
                    // it use the same answer.
                    val isAdapterInitialized = searchResultFragment.isAdapterInitialized()
                    if (isAdapterInitialized) {
                        searchResultFragment.loadingBeforeSearch()
                    }
                    searchViewModel.setSearchResultsBySubject(searchViewModel.globalText, subject)
                    if (isAdapterInitialized) {
                        searchResultFragment.changeRecyclerViewScrollLocation()
                    }
                }
            }
        }
    }

    /**
     * Sends each paging emission together with the current snapshot of counts. Emissions that
     * arrive before the result adapter is initialized are dropped, not queued.
     */
    private fun checkSearchResult() {
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.pagingData.collect { pagingData ->
                val subjectWithCounts = searchViewModel.subjectWithCounts.value
                if (searchResultFragment.isAdapterInitialized()) {
                    passResultToSubFragment(pagingData)
                    passCountToSubFragment(subjectWithCounts)
                }
            }
        }
    }

    /**
     * Counts go straight to the subject adapter, whether or not the result fragment is showing.
     */
    private fun checkSubjectCount() {
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.subjectWithCounts.collect { subjectWithCounts ->
                adapter.countUpdate(subjectWithCounts)
            }
        }
    }

    /**
     * While a search is loading, input is locked and the subject list is covered; when it
     * finishes, both are unlocked.
     */
    private fun detectLoadingAfterSearch() {
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.loadingAfterSearch.collect { loadingAfterSearch ->
                if (loadingAfterSearch) {
                    setViewsEnabled(false)
                } else {
                    setViewsEnabled(true)
                }
            }
        }
    }

    /**
     * Hides the keyboard only when some view has focus and the IME is active for it; a null
     * activity or no focused view is a no-op.
     */
    private fun hideKeyboard(activity: Activity?) {
        activity?.let {
            val imm = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Find the currently focused view, so we can grab the correct window token from it.
            var view = it.currentFocus
            if (view != null && imm.isActive(view)) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    private fun init() {
        searchViewModel.initData()
    }

    private fun initSubjects() {
        // A click scrolls to the subject and selects it, which fires the collector in
        // checkSelectedSubject.
        adapter = SearchSubjectAdapter(requireContext(), searchViewModel.subjects) { subject, position ->
            EventLogger.sendEventLog("click_search_subject_${subject.id}")
            binding.recyclerView.smoothScrollToPosition(position)
            searchViewModel.setSelectedSubject(subject)
        }

        // With no animator, rebinds caused by count updates are not animated.
        binding.recyclerView.itemAnimator = null
        binding.recyclerView.adapter = adapter
        // The view hierarchy neither saves nor restores this list's state.
        binding.recyclerView.isSaveEnabled = false
    }

    /**
     * Runs before init() in onCreateView, so the labels and the eight suggestion words are already
     * in the view model when initData is called.
     */
    private fun initText() {
        binding.searchEditText.hint = getString(R.string.enter_keyword)
        searchViewModel.setAllWord(getString(R.string.category_entire))
        searchViewModel.setMyListWord(getString(R.string.myList))

        val array = listOf(
            getString(R.string.search_recommandation_word_life),
            getString(R.string.search_recommandation_word_self),
            getString(R.string.search_recommandation_word_love),
            getString(R.string.search_recommandation_word_happiness),
            getString(R.string.search_recommandation_word_positivity),
            getString(R.string.search_recommandation_word_wisdom),
            getString(R.string.search_recommandation_word_gratitude),
            getString(R.string.search_recommandation_word_success),
        )
        searchViewModel.setWords(array)
    }

    /**
     * Finds the count for the selected subject and shows "0" when no subject is selected or
     * nothing matches. Example: selected id 3 with counts [(1,10),(3,4)] gives "4".
     */
    private fun passCountToSubFragment(subjectWithCounts: List<SubjectCount>) {
        val selectedSubject: Subject? = searchViewModel.selectedSubject.value
        val subjectWithCount =
            subjectWithCounts.find { selectedSubject != null && it.subjectId == selectedSubject.id }

        if (searchResultFragment.view != null) {
            searchResultFragment.updateSubjectCount(
                subjectWithCount?.count?.toString() ?: "0"
            )
        }
    }

    /**
     * The query comes from the text box as it is now, not from the value that was emitted.
     */
    private fun passResultToSubFragment(pagingData: PagingData<SearchResultItem>) {
        val query = binding.searchEditText.text.toString()
        searchResultFragment.updateData(pagingData, query)
    }

    /**
     * collectLatest cancels work for an older query at its next suspension point when a new one
     * arrives. A non-empty query is saved to history, refreshes the history words and starts a
     * search; an empty one clears the results.
     */
    private fun performSearch() {
        searchQueryJob = viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.searchQueryFlow.collectLatest { query ->
                replaceSubFragment(
                    searchResultFragment,
                    SEARCH_RESULT_FRAGMENT
                )

                // Fills the box only when it is empty, so typed text is never overwritten.
                if (binding.searchEditText.text.toString() == emptyStr)
                    binding.searchEditText.setText(query)
                if (query != emptyStr) {
                    searchViewModel.insertSearchQuery(query)
                    searchViewModel.setHistoryWords()
                    searchViewModel.setSearchResults(query)
                } else {
                    searchViewModel.emptySearchQueryResult()
                }

                // commit() is asynchronous, so the result fragment's view can still be null right
                // after the swap; the loading or empty state is then skipped.
                if (searchResultFragment.view != null) {
                    if (query != emptyStr) {
                        searchResultFragment.loadingBeforeSearch()
                    } else {
                        searchResultFragment.emptyResultRecyclerView()
                    }
                }
            }
        }
    }

    /**
     * Each removal is its own asynchronous commit.
     */
    private fun removeChildFragments() {
        val childFragmentManager = childFragmentManager
        val fragments = childFragmentManager.fragments
        fragments.forEach { fragment ->
            if (fragment is SearchHistoryFragment || fragment is SearchResultFragment) {
                childFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
            }
        }
    }

    /**
     * Removes every SearchFragment in the activity's fragment manager, this one included, which
     * closes the screen.
     */
    private fun removeSearchFragments() {
        val supportFragmentManager = requireActivity().supportFragmentManager
        val fragments = supportFragmentManager.fragments
        fragments.forEach { fragment ->
            if (fragment is SearchFragment)
                supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit()
        }
    }

    /**
     * Each call pushes a back stack entry named by the tag.
     */
    private fun replaceSubFragment(fragment: Fragment, tag: String) {
        childFragmentManager.beginTransaction()
            .replace(
                R.id.sub_fragment_container,
                fragment,
                tag
            )
            .addToBackStack(tag)
            .commit()
    }

    private fun setFocusEditText() {
        binding.searchEditText.requestFocus()
        // Posted so the keyboard request runs after the current frame, once the focused view is
        // attached to its window.
        binding.searchEditText.post {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.searchEditText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * The back button does the same as system back: clear the text, drop the child fragments, then
     * remove this fragment.
     */
    private fun setListener() {
        binding.backBtn.onThrottleClick {
            EventLogger.sendEventLog("click_search_back_button")
            binding.searchEditText.setText(emptyStr)
            removeChildFragments()
            removeSearchFragments()
        }

        binding.searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // The clear icon is hidden exactly when the text is null or empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                EventLogger.sendEventLog("click_search_edit_text")
                binding.textClearIcon.isGone = s.isNullOrEmpty()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Resets the screen to its start state: emits an empty query, selects the first subject
        // (index 0 must exist), resets the counts, refreshes history and shows the history
        // fragment.
        binding.textClearIcon.onThrottleClick {
            EventLogger.sendEventLog("click_search_edit_text_clear_icon")
            binding.searchEditText.text?.clear()
            searchViewModel.emitSearchQuery(emptyStr)
            binding.recyclerView.smoothScrollToPosition(0)
            searchViewModel.setSelectedSubject(searchViewModel.subjects[0])
            adapter.countReset()
            searchViewModel.setHistoryWords()
            replaceSubFragment(
                searchHistoryFragment,
                SEARCH_HISTORY_FRAGMENT
            )
        }

        binding.textSearchIcon.setOnClickListener {
            EventLogger.sendEventLog("click_search_icon")
            hideKeyboard(activity)
            setSearchText()
        }

        // Only IME_ACTION_DONE is consumed; returning false leaves other actions to default
        // handling.
        binding.searchEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard(activity)
                setSearchText()
                true
            } else {
                false
            }
        }

        // Tapping the background clears focus and hides the keyboard through the text box's window
        // token.
        binding.searchFragment.onThrottleClick {
            binding.searchEditText.clearFocus()
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(binding.searchEditText.windowToken, 0)
        }
    }

    /**
     * The text is read before the launch so it reflects the moment of the click. The coroutine
     * runs on the fragment's lifecycleScope, not the view's.
     */
    private fun setSearchText() {
        val searchText = binding.searchEditText.text.toString()
        lifecycleScope.launch {
            searchViewModel.emitSearchQuery(searchText)
        }
    }

    /**
     * When disabled, the overlay shows with a listener that consumes every touch. The listener
     * stays attached after re-enabling, but the overlay is then gone.
     */
    private fun setViewsEnabled(enabled: Boolean) {
        binding.searchEditText.isEnabled = enabled
        binding.textClearIcon.isEnabled = enabled

        if (enabled) {
            binding.recyclerViewOverlay.visibility = View.GONE
        } else {
            binding.recyclerViewOverlay.visibility = View.VISIBLE
            // 터치 이벤트 차단
            binding.recyclerViewOverlay.setOnTouchListener { _, _ -> true }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Listeners registered here only use the adapter when clicked, and initSubjects creates it
        // later in onViewCreated.
        _binding = DataBindingUtil.inflate(inflater, R.layout.fragment_search, container, false)

        initText()
        init()
        setListener()
        return binding.root
    }

    /**
     * The query job is cancelled and the view model cleared before the binding is released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        searchQueryJob?.cancel()
        searchViewModel.clearViewModel()

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the history fragment only on first creation. After a restore, the child fragment
        // manager brings back its own fragments.
        savedInstanceState ?: replaceSubFragment(
            searchHistoryFragment,
            SEARCH_HISTORY_FRAGMENT
        )

        setupOnBackPressedCallback()
        initSubjects()
        performSearch()

        checkSearchResult()
        checkSubjectCount()
        checkSelectedSubject()

        detectLoadingAfterSearch()

        setFocusEditText() // Set focus on EditText

        // setTextCursorDrawable exists only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.searchEditText.setTextCursorDrawable(R.drawable.search_cursor_drawable)
        }
    }

    /**
     * The callback is bound to viewLifecycleOwner, so it is removed with the view. It is enabled
     * from the start, so it takes every back press while the view exists.
     */
    fun setupOnBackPressedCallback() {
        val onBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                binding.searchEditText.setText(emptyStr)
                removeChildFragments()
                removeSearchFragments()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)
    }
}
