package net.melsara.category

import androidx.recyclerview.widget.RecyclerView
import lib.page.core.ResultProvider

/**
 * "Adapter 생성 + stable ID" 기능만 제공하는 Factory.
 */
object CategoryAdapterFactory : ResultProvider<RecyclerView.Adapter<RecyclerView.ViewHolder>> {
    /**
     * Builds the same as StableAdapterProvider; every invoke returns a fresh adapter, never a
     * shared one.
     */
    override fun invoke(): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        return CategoryAdapter().apply {
            // setHasStableIds(true) connect item ID to reclerview
            setHasStableIds(true)
        }
    }
}
