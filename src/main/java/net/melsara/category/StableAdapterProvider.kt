package net.melsara.category

import androidx.recyclerview.widget.RecyclerView
import lib.page.core.ResultProvider

/**
 * "Adapter의 setHasStableIds(true) 설정" 기능을 제공하는 Factory.
 */
object StableAdapterProvider : ResultProvider<RecyclerView.Adapter<RecyclerView.ViewHolder>> {
    /**
     * Each call returns a new adapter; stable IDs are set before any RecyclerView attaches it.
     */
    override fun invoke(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return CategoryAdapter().apply {
            // setHasStableIds(true) connect item ID to reclerview
            setHasStableIds(true)
        }
    }
}
