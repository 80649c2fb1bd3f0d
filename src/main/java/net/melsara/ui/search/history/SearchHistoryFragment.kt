/*
 * Search screen that lists recommended words and past searches, both fed by flows on a
 * SearchViewModel scoped to the activity and so shared with its other fragments. onCreateView
 * inflates the layout and wires the clear-all button and the scroll effect. onViewCreated sets the
 * texts, builds both adapters with empty lists and then starts collecting the flows, which push
 * each new list into its adapter. Tapping a word sends it to the view model as a search query, and
 * deletes also go through the view model.
 */
package net.melsara.ui.search.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions
import net.melsara.R
import net.melsara.databinding.FragmentSearchHistoryBinding
import net.melsara.ui.search.SearchViewModel
import net.melsara.ui.search.result.SearchResultFragment

@AndroidEntryPoint(Fragment::class)
class SearchHistoryFragment @Inject constructor() : Hilt_SearchHistoryFragment() {

    private var _binding: FragmentSearchHistoryBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because reading it while _binding is null
     * throws.
     */
    private val binding get() = _binding!!

    private val searchViewModel: SearchViewModel by activityViewModels()
    lateinit var searchResultFragment: SearchResultFragment

    private lateinit var rAdapter: SearchRecommendAdapter
    private lateinit var hAdapter: SearchHistoryAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_search_history, container, false
        )

        setListener()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment no longer holds the destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initText()
        initRecyclerView()

        // Collection starts only after initRecyclerView, since each collector calls a lateinit
        // adapter on its first value.
        checkRecommendWords()
        checkSearchHistory()
    }

    private fun checkRecommendWords() {
        with(viewLifecycleOwner) {
            // Scoped to the view's lifecycle, so collection stops when the view is destroyed.
            lifecycleScope.launch {
                searchViewModel.recommendWords.collect { recommends ->
                    rAdapter.updateData(recommends)
                }
            }
        }
    }

    private fun checkSearchHistory() {
        with(viewLifecycleOwner) {
            lifecycleScope.launch {
                searchViewModel.historyWords.collect { historyWords ->
                    if (historyWords.isEmpty()) {
                        binding.noHistoryText.visibility = View.VISIBLE
                        // INVISIBLE keeps the list's space in the layout while the empty message
                        // shows. The adapter is refreshed only for non-empty lists.
                        binding.constraintSearchHistory.visibility = View.INVISIBLE
                    } else {
                        binding.noHistoryText.visibility = View.INVISIBLE
                        binding.constraintSearchHistory.visibility = View.VISIBLE
                        hAdapter.updateData(historyWords)
                    }
                }
            }
        }
    }

    private fun initHistoryWordRecyclerView() {
        hAdapter = SearchHistoryAdapter(
            emptyList(),
            onSearchHistoryItemClick = { history ->
                EventLogger.sendEventLog("click_search_history_word")
                searchViewModel.emitSearchQuery(history.word)
            },
            onSearchHistoryDeleteClick = { history ->
                viewLifecycleOwner.lifecycleScope.launch {
                    // No row is removed here; the list changes only when historyWords emits again.
                    searchViewModel.deleteSearchWord(history)
                }
            }
        )
        // Animations are off because updateData redraws every row at once.
        binding.recyclerHistory.itemAnimator = null
        binding.recyclerHistory.adapter = hAdapter

        // The nested scroll view does not save or restore its scroll position across state
        // changes.
        binding.nestedView.isSaveEnabled = false
    }

    private fun initRecommendWordRecyclerView() {
        rAdapter = SearchRecommendAdapter(
            emptyList(),
            onSearchRecommendClick = { searchWord ->
                EventLogger.sendEventLog("click_search_recommend_word_$searchWord")
                searchViewModel.emitSearchQuery(searchWord)
            }
        )
        // Flexbox rows with start alignment let recommended words of varying width wrap onto new
        // lines.
        binding.recyclerRecommend.layoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        binding.recyclerRecommend.itemAnimator = null
        binding.recyclerRecommend.adapter = rAdapter

        binding.recyclerRecommend.isSaveEnabled = false

        binding.recyclerRecommend.scrollToPosition(0)
    }

    private fun initRecyclerView() {
        initRecommendWordRecyclerView()
        initHistoryWordRecyclerView()
    }

    private fun initText() {
        binding.apply {
            textRecommendWord.text = getString(R.string.search_recommandation)
            textHistoryWord.text = getString(R.string.search_history)
            textHistoryAllClear.text = getString(R.string.all_clear)
            noHistoryText.text = getString(R.string.search_result_empty)
        }
    }

    private fun setListener() {
        with(ViewExtensions) {
            // onThrottleClick is brought into scope by the with block, and clearing all history
            // runs in the view's coroutine scope.
            binding.textHistoryAllClear.onThrottleClick {
                viewLifecycleOwner.lifecycleScope.launch {
                    searchViewModel.deleteSearchHistories()
                }
            }
        }

        // Pixel size of the top padding, which is the furthest the view may move up.
        val threshold = resources.getDimensionPixelSize(R.dimen.nested_padding_top)
        // Moves the scroll view up along with the scroll, but never further than the top padding
        binding.nestedView.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { _, _, y, _, oldY ->
                if (y <= threshold) {
                    // With a threshold of 48 px, a scroll of y = 30 moves the view up 30 px, while
                    // y = 100 hits the cap and moves it up 48 px.
                    binding.nestedView.translationY = -y.toFloat()
                } else {
                    binding.nestedView.translationY = -threshold.toFloat()
                }
            }
        )
    }

}
