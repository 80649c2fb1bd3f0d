package lib.page.core

/** A marker interface that marker types (ExtensionMarker ...) extend. */
interface BaseMarker
