/*
 * Maps a type marker to its toString text.
 */
package lib.page.core

object ToStringMapper : Function1<SimpleTypeMarker, String> {
    override fun invoke(marker: SimpleTypeMarker): String = marker.toString()
}
