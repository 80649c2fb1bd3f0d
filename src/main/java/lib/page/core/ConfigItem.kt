/*
 * Describes a configuration entry: its enabled state, kind, entries, title and detail.
 */
package lib.page.core

import java.util.ArrayList

interface ConfigItem : BaseItem {
    val isEnabled: Boolean
    val kind: ItemKind
    val entries: ArrayList<*>
    val title: String
    val detail: String
}
