/*
 * Callback that ignores its argument and calls b on the tabs layout's adapter, doing nothing while
 * no adapter is set.
 */
package lib.page.core

import com.yandex.div.core.view2.divs.widgets.DivTabsLayout

class TabsAdapterRefresh(val divTabsLayout: DivTabsLayout) : (Any?) -> Unit {


    override fun invoke(unused: Any?) {
        val adapter: DivTabsAdapter = divTabsLayout.divTabsAdapter ?: return
        adapter.b()
    }
}
