/*
 * Builds the activity's quote section from a list of QuoteGroup: one header view per group, each
 * with a title and its own CategoryAdapter grid, added to the quote container. Each adapter, title
 * view and recycler view is also stored in the activity's lists, and a non-empty adapter list
 * stops later calls from building the section again. Every non-null call ends by passing the group
 * count to initCustomPopup.
 */
package net.melsara.category

import android.view.View
import lib.page.core.QuoteGroup
import net.melsara.databinding.ItemCategoryHeaderBinding

class QuoteListBuilder(private val activity: CategoryActivity) {
    operator fun invoke(categories: List<QuoteGroup>?) {
        // A null list returns here, so initCustomPopup is not called.
        if (categories == null) return
        if (categories.isNotEmpty() && activity.quoteAdapterList.isEmpty()) {
            activity.binding.chipQuote.visibility = View.VISIBLE
            activity.binding.fieldQuoteAll.visibility = View.VISIBLE

            categories.forEach { group ->
                val itemV = ItemCategoryHeaderBinding.inflate(activity.layoutInflater)
                itemV.textTitle.text = "#" + group.title

                // The group id goes into both view tags and the adapter's bigCategory, tying each
                // title and grid to its group.
                val bigId = group.id
                itemV.textTitle.tag = bigId
                if (group.title.isNullOrEmpty()) {
                    itemV.textTitle.visibility = View.GONE
                }

                itemV.recyclerView.tag = bigId
                itemV.recyclerView.itemAnimator = null
                itemV.recyclerView.addItemDecoration(activity.gridSpanDecoration)

                itemV.recyclerView.adapter =
                    (CategoryAdapterFactory.invoke() as CategoryAdapter).apply {
                        setHasStableIds(true)
                        bigCategory = bigId
                        activity.quoteAdapterList.add(this)
                        // Clicks go to the view model along with whether the search field is
                        // currently visible.
                        onClickCategory = { item ->
                            activity.viewModel.clickItem(
                                item,
                                activity.binding.fieldSearch.visibility == View.VISIBLE
                            )
                        }
                    }

                activity.quoteTextViewList.add(itemV.textTitle)
                activity.quoteRecyclerViewList.add(itemV.recyclerView)

                activity.binding.fieldQuote.addView(itemV.root)
            }
        } else if (categories.isEmpty()) {
            activity.binding.chipQuote.visibility = View.GONE
            activity.binding.fieldQuoteAll.visibility = View.GONE
        }
        activity.initCustomPopup(categories.size)
    }
}
