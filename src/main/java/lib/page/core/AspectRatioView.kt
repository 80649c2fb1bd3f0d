/*
 * Declares a single callback through which an implementer is handed a Float aspect ratio to apply.
 */
package lib.page.core

interface AspectRatioView {
    fun setAspectRatio(aspectRatio: Float)
}
