package lib.page.core

/**
 * Marker interface without members.
 */
interface OpaqueMarker
