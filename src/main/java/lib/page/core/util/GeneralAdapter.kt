/*
 * Drives a RecyclerView list through ListAdapter's DiffUtil diffing. It creates holders through a
 * supplied factory keyed by view type, and binds each item through the holder's bind. When
 * infinite mode is on and the list is non-empty, the adapter reports Int.MAX_VALUE items. It then
 * maps every position back into the real list with a modulo, so the items repeat endlessly.
 */
package lib.page.core.util

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

/**
 * RecyclerView DiffUtil 전용 어댑터
 */
class GeneralAdapter<DATA>(
    diffUtil: DiffUtil.ItemCallback<DATA>,
    val viewholderFactory: (Int, ViewGroup) -> GeneralViewHolder<DATA>,
    itemLayout: ((DATA) -> Int)?
) : ListAdapter<DATA, GeneralViewHolder<DATA>>(
    diffUtil
) {
    /** An item's view type: the layout that viewholderFactory inflates for it. */
    val viewTypeFactory = itemLayout

    /**
     * setInfinity only turns this on.
     */
    var isInifinity = false

    override fun getItemCount(): Int {
        // With an empty list the real count of 0 is reported even in infinite mode, which keeps
        // the modulo below from dividing by zero.
        return if (isInifinity && super.getItemCount() > 0) {
            Int.MAX_VALUE
        } else {
            super.getItemCount()
        }
    }

    override fun getItemId(position: Int): Long {
        return if (isInifinity && super.getItemCount() != 0) {
            (position % super.getItemCount()).toLong()
        } else {
            position.toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isInifinity && super.getItemCount() > 0) {
            viewTypeFactory?.invoke(getItem(position % super.getItemCount())) ?: super.getItemViewType(
                position % super.getItemCount()
            )
        } else {
            viewTypeFactory?.invoke(getItem(position)) ?: super.getItemViewType(position)
        }
    }

    fun setInfinity() {
        this.isInifinity = true
    }

    override fun onBindViewHolder(holder: GeneralViewHolder<DATA>, position: Int) {
        if (isInifinity && super.getItemCount() != 0) {
            // Example: with 3 items, position 7 binds item 7 % 3 = 1.
            holder.bind(getItem(position % super.getItemCount()))
        } else {
            holder.bind(getItem(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeneralViewHolder<DATA> {
        return viewholderFactory.invoke(viewType, parent)
    }
}
