package lib.page.core

/**
 * The entries of an enum class as a list in ordinal order (EnumEntriesList).
 */
interface EnumEntryCollection<T : Enum<T>> : List<T>
