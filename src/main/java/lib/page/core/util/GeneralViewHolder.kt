/*
 * Wraps an inflated data binding in a RecyclerView holder. create inflates the layout without
 * attaching it to parent and sets the view model variable. bind sets the item variable and flushes
 * the bindings at once.
 */
package lib.page.core.util

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView

open class GeneralViewHolder<DATA>(val binding: ViewDataBinding) : RecyclerView.ViewHolder(
    binding.root
) {
    companion object {
        fun <DATA> create(parent: ViewGroup, @LayoutRes layout: Int, viewModel: ViewModel): GeneralViewHolder<DATA> {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(
                LayoutInflater.from(parent.context),
                layout, parent, false
            )
            // data binding variable id of the view model
            binding.setVariable(34, viewModel)
            return GeneralViewHolder(binding)
        }
    }

    open fun bind(item: DATA) {
        // data binding variable id of the item
        binding.setVariable(2, item)
        CLog.e("Bind : item $item")
        // Runs the bindings now rather than on the next frame, so a recycled view shows its new
        // item before it is drawn.
        binding.executePendingBindings()
    }
}
