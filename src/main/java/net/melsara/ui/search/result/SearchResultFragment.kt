/*
 * Shows paged search results in a list and switches between a progress spinner, an empty-result
 * message and the list as the paging load state changes. The view binding exists only between
 * onCreateView and onDestroyView, and the adapter is created in onViewCreated, so callers use
 * isAdapterInitialized before touching the adapter. The activity-scoped SearchViewModel is shared
 * state: this fragment reads totalCount, globalText and testList from it and reports the end of
 * loading through emitLoadingAfterSearch. Tapping a result opens SearchContentDialog at that
 * item's index in testList.
 */
package net.melsara.ui.search.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingData
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import lib.page.core.SearchResultItem
import lib.page.core.util.EventLogger
import net.melsara.R
import net.melsara.databinding.FragmentSearchResultBinding
import net.melsara.ui.search.SearchViewModel
import net.melsara.ui.search.dialog.SearchContentDialog

@AndroidEntryPoint(Fragment::class)
class SearchResultFragment @Inject constructor() : Hilt_SearchResultFragment() {

    private var _binding: FragmentSearchResultBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, while
     * _binding is null.
     */
    private val binding get() = _binding!!

    private val searchViewModel: SearchViewModel by activityViewModels()
    /**
     * Assigned in initRecyclerView; reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: SearchResultAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_search_result,
            container,
            false
        )

        initText()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy, because the fragment instance can
        // outlive its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before detectLoadStateByPagingData, which reads adapter.loadStateFlow.
        initRecyclerView()
        detectLoadStateByPagingData()
        checkTotalCount()
    }

    private fun checkTotalCount() {
        // Collection is tied to the view lifecycle and stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            searchViewModel.totalCount.collect {
                // A null count is skipped, so the previous text stays.
                it?.let { nnIt ->
                    binding.textSearchCountValue.text = nnIt.toString()
                }
            }
        }
    }

    private fun detectLoadStateByPagingData() {

        viewLifecycleOwner.lifecycleScope.launch {
            adapter.loadStateFlow.collectLatest {
                // Both must be NotLoading; for example, refresh NotLoading with append Loading
                // counts as loading and hides both views. Error states match neither branch and
                // leave visibility unchanged.
                val isComplete = (it.refresh is LoadState.NotLoading) && (it.append is LoadState.NotLoading)
                val isLoading = ((it.refresh is LoadState.Loading) || (it.append is LoadState.Loading))

                if (isComplete) {
                    // A finished load with zero items shows the empty message, formatted with the
                    // current globalText.
                    if (adapter.itemCount < 1) {
                        binding.emptyResult.visibility = View.VISIBLE
                        binding.constraintSearchResult.visibility = View.INVISIBLE
                        binding.emptyResult.text = resources.getString(
                            R.string.search_result_empty_for_keyword,
                            searchViewModel.globalText
                        )
                    } else {
                        binding.emptyResult.visibility = View.INVISIBLE
                        binding.constraintSearchResult.visibility = View.VISIBLE
                    }
                    binding.searchResultProgressLoading.visibility = View.GONE
                    searchViewModel.emitLoadingAfterSearch(false)
                } else if (isLoading) {
                    binding.emptyResult.visibility = View.INVISIBLE
                    binding.constraintSearchResult.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun initRecyclerView() {
        adapter = SearchResultAdapter(requireContext()) { clickedItem ->
            handleItemClick(clickedItem)
        }

        binding.recyclerResult.itemAnimator = null
        binding.recyclerResult.adapter = adapter
        // Stops the RecyclerView from restoring its own saved state, such as scroll position, when
        // the view is recreated.
        binding.recyclerResult.isSaveEnabled = false
    }

    private fun handleItemClick(clickedItem: SearchResultItem) {
        EventLogger.sendEventLog("click_search_result")

        // Yields -1 if no item in testList has the clicked id, and that value is passed to the
        // dialog unchanged.
        val pos = searchViewModel.testList.value.indexOfFirst { item -> item.id == clickedItem.id }

        SearchContentDialog.newInstance(pos).show(parentFragmentManager, "SearchContentDialog")
    }

    private fun initText() {
        binding.textSearchCountTitle.text = getString(R.string.search_result) + " : "
    }

    fun changeRecyclerViewScrollLocation() {
        binding.recyclerResult.scrollToPosition(0)
    }

    fun emptyResultRecyclerView() {
        // Unlike the load-state collector, this never shows the list. It shows only the empty
        // message, and only when the adapter is empty.
        if (adapter.itemCount == 0) {
            binding.constraintSearchResult.visibility = View.INVISIBLE
            binding.emptyResult.visibility = View.VISIBLE
            binding.emptyResult.text = resources.getString(
                R.string.search_result_empty_for_keyword,
                searchViewModel.globalText
            )
        }

        // The spinner is hidden and the loading flag cleared whether or not the result is empty.
        binding.searchResultProgressLoading.visibility = View.GONE
        searchViewModel.emitLoadingAfterSearch(false)
    }

    fun isAdapterInitialized(): Boolean {
        return this::adapter.isInitialized
    }

    fun loadingBeforeSearch() {
        // The spinner stays visible until the load-state collector sees a completed load or
        // emptyResultRecyclerView runs.
        searchViewModel.emitLoadingAfterSearch(true)
        binding.searchResultProgressLoading.visibility = View.VISIBLE
        binding.emptyResult.visibility = View.INVISIBLE
        binding.constraintSearchResult.visibility = View.INVISIBLE
    }

    fun updateData(data: PagingData<SearchResultItem>, query: String) {
        // Does nothing without a view, because viewLifecycleOwner throws when no view exists.
        view?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                // The query is set before the data is submitted, so rows bound from the new data
                // see it.
                adapter.updateQuery(query)
                adapter.submitData(data)
                }
        }
    }

    fun updateSubjectCount(data: String) {
        view?.let {
            viewLifecycleOwner.lifecycleScope.launch {
                // totalCount may later overwrite this text when it emits a non-null value.
                binding.textSearchCountValue.text = data
            }
        }
    }
}
