/*
 * Adapts one tab item for the tabs widget: resolves its title, passes its separator through and
 * converts its div height to pixels.
 */
package lib.page.core

import android.util.DisplayMetrics

class TabItemProvider(
    val item: TabsModel.Item,
    val displayMetrics: DisplayMetrics?,
    val resolver: ExpressionResolver
) : com.yandex.div.internal.widget.tabs.b.g.a_2 {
    /**
     * Returns a height only when it is a q11.b and null otherwise, whereas c converts any height.
     */
    override fun a(): Int? =
        (item.div.c().height as? q11.b)?.let { DivConverter.toPixels(it, displayMetrics, resolver, null) }

    override fun b(): Separator = item.separator

    override fun c(): Int? =
        DivConverter.toPixels(item.div.c().height, displayMetrics, resolver, null);

    override fun getTitle(): String = item.title.resolve(resolver);

}
