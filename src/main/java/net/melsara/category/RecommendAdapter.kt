/*
 * Shows recommendation strings in a RecyclerView. Each row is a RecommendViewHolder whose text is
 * set on bind, and a throttled click passes that row's string to onItemClick.
 */
package net.melsara.category

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.databinding.ItemSearchRecommendBinding

class RecommendAdapter(
    val searchItems: List<String>,
    val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = searchItems.size

    /**
     * The cast holds because onCreateViewHolder only creates RecommendViewHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RecommendViewHolder).onbind(searchItems[position])

        // The listener is replaced on every bind, so a recycled row reports the item at the
        // position it was last bound to.
        holder.binding.root.onThrottleClick {
            onItemClick(searchItems[position])
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val binding =
            ItemSearchRecommendBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

        return RecommendViewHolder(binding)
    }
}
