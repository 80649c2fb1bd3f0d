/*
 * Shows saved search words as RecyclerView rows built with data binding, and forwards row taps and
 * delete taps to the two callbacks the owner passes in. The owner supplies each new list through
 * updateData, which swaps the held list and redraws every row. onBindViewHolder then reads from
 * that list by position.
 */
package net.melsara.ui.search.history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.SearchHistory
import net.melsara.R
import net.melsara.databinding.ItemHistoryRecyclerviewBinding

class SearchHistoryAdapter(
    private var searchHistory: List<SearchHistory>,
    private val onSearchHistoryItemClick: (SearchHistory) -> Unit,
    private val onSearchHistoryDeleteClick: (SearchHistory) -> Unit
) : RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder>() {

    inner class SearchHistoryViewHolder(private val binding: ItemHistoryRecyclerviewBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            history: SearchHistory,
            onSearchHistoryItemClick: (SearchHistory) -> Unit,
            onSearchHistoryDeleteClick: (SearchHistory) -> Unit
        ) {
            binding.historyWord = history.word
            // Both listeners capture the item bound here, so a recycled row reports the word it
            // currently shows, not the one it showed before.
            binding.onSearchHistoryItemClick = View.OnClickListener { onSearchHistoryItemClick(history) }
            binding.onSearchHistoryDeleteClick = View.OnClickListener { onSearchHistoryDeleteClick(history) }
            // Applies the binding at once so a reused row never shows the previous word for a
            // frame.
            binding.executePendingBindings()
        }
    }

    override fun getItemCount(): Int = searchHistory.size

    override fun onBindViewHolder(holder: SearchHistoryViewHolder, position: Int) {
        holder.bind(searchHistory[position], onSearchHistoryItemClick, onSearchHistoryDeleteClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryViewHolder =
        SearchHistoryViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_history_recyclerview,
                parent,
                false
            )
        )

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newData: List<SearchHistory>) {
        // The list is held by reference, and getItemCount and onBindViewHolder read from it until
        // the next call.
        searchHistory = newData
        notifyDataSetChanged()
    }
}
