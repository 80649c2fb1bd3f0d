package lib.page.core

import android.view.View
import android.widget.PopupWindow
import com.yandex.div.core.view2.Div2View
import com.yandex.div.core.view2.divs.widgets.DivTabsLayout

// Parts of a card's views that TabsSelectionUpdater, PopupWindowState and DivPlaceholderKt name: own
// code, written from those callers.

/** The pager that shows the tabs' pages. */
class PagerHolder(val pagerView: View)

typealias DivBindingHost = Div2View
typealias ExpressionScope = ExpressionResolver

/** Binds a tabs div to its layout, showing the selected tab. */
interface TabsPresenter {
    fun bindTabs(
        host: DivBindingHost, data: DivTabsData, layout: DivTabsLayout, resolver: ExpressionScope,
        context: BindingContext, items: List<TabItem>, selectedTab: Int
    )
}

/** The popup that shows a div's tooltip. */
typealias DivPopupWindow = PopupWindow

object Cancellation {
    /** A pending task that can still be called off. */
    fun interface Handle {
        fun cancel()
    }
}

/** A div item to bind later with its resolver; parent and path are null for a card's root, maxDepth bounds its children. */
class DivPlaceholder(val item: DivItem, val resolver: ExpressionEvaluator, val parent: DivPlaceholder?, val path: String?, val maxDepth: Int)

// ItemsLookupAction's owner, loader and values: nothing in the first commit says more of them than their names.

/** Owns items that its configured loader fetches for the path found from the configured target. */
interface ItemsOwner {
    val config: ItemsConfig

    /** The target's path; null when it is not found. */
    fun find(target: String): String?
}

class ItemsConfig(val target: String, val service: ItemsService)

class ItemsService(val loader: ItemsLoader)

fun interface ItemsLoader {
    /** The items at the path; null when there are none to load. */
    fun loadItems(path: String, request: ItemsRequest, options: ItemsOptions): List<Items>?
}

interface ItemsRequest
interface ItemsOptions
interface Items

object EmptyCollections {
    @JvmField val EMPTY_LIST: List<Nothing> = emptyList()
}

/** A card's data: its root div. */
typealias DivContent = DivItem
