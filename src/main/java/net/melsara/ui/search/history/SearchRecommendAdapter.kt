/*
 * Shows recommended search words as data-bound RecyclerView items, each passing its word to a
 * single click callback. updateData swaps the whole list and redraws all items, which the fragment
 * lays out with a flexbox manager.
 */
package net.melsara.ui.search.history

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import net.melsara.R
import net.melsara.databinding.ItemRecommendRecyclerviewBinding

class SearchRecommendAdapter(
    private var searchRecommends: List<String>,
    private val onSearchRecommendClick: (String) -> Unit
) : RecyclerView.Adapter<SearchRecommendAdapter.SearchRecommendViewHolder>() {

    inner class SearchRecommendViewHolder(private val binding: ItemRecommendRecyclerviewBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(
            recommendWord: String,
            onSearchRecommendClick: (String) -> Unit
        ) {
            binding.recommendTitle = recommendWord
            // The listener captures this row's word, so reused items report the word they
            // currently show.
            binding.onSearchRecommendClick = View.OnClickListener { onSearchRecommendClick(recommendWord) }
            // Binds at once so a recycled item never shows a stale word.
            binding.executePendingBindings()
        }
    }

    override fun getItemCount(): Int = searchRecommends.size

    override fun onBindViewHolder(holder: SearchRecommendViewHolder, position: Int) {
        holder.bind(searchRecommends[position], onSearchRecommendClick)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchRecommendViewHolder =
        SearchRecommendViewHolder(
            DataBindingUtil.inflate(
                LayoutInflater.from(parent.context),
                R.layout.item_recommend_recyclerview,
                parent,
                false
            )
        )

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(newData: List<String>) {
        // Replaces the held reference, and an empty list leaves zero items.
        searchRecommends = newData
        notifyDataSetChanged()
    }
}
