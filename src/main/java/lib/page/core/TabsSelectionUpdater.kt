/*
 * Rebinds a tabs layout through the presenter when its reusable flag changes, and keeps the tab
 * that was selected.
 */
package lib.page.core

import com.yandex.div.core.view2.divs.widgets.DivTabsLayout
import com.yandex.div.internal.widget.tabs.ScrollableViewPager

class TabsSelectionUpdater(
    private val tabsLayout: DivTabsLayout,
    private val binder: DivTabsData,
    private val resolver: ExpressionEvaluator,
    private val presenter: TabsPresenter,
    private val divTabs: DivBindingHost,
    private val expressionResolver: ExpressionScope,
    private val bindingContext: BindingContext,
    private val items: List<TabItem>
) : LambdaBase(1), Transform1<Boolean, Unit> {
    override fun invoke(newReusable: Boolean) {
        val prevReusable: Boolean? = tabsLayout.divTabsAdapter?.reusable
        // Returns early if the adapter already has the requested flag; with no adapter the
        // previous value is null, so the rebind always goes ahead.
        if (prevReusable == newReusable) return
        // Prefers the pager's live current page; without a pager holder it evaluates the
        // configured selected tab and clamps it into Int range, so 5000000000 becomes 2147483647.
        val selectedTab: Int = tabsLayout.divTabsAdapter?.pagerHolder?.let { (it.pagerView as ScrollableViewPager).currentItem }
            ?: binder.selectedTab.evaluate(resolver).toLong()
                .coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
        presenter.bindTabs(
            divTabs,
            binder,
            tabsLayout,
            expressionResolver,
            bindingContext,
            items,
            selectedTab
        )
    }
}
