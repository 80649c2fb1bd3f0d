package lib.page.core

/** A choice in a multi-select grid (the background themes): its name and whether it is chosen. */
data class SelectableItem(val name: String, var selected: Boolean) {
    val isSelected get() = selected
}
