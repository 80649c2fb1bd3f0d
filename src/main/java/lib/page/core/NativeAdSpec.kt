/*
 * Value source that can snapshot itself and exposes its execution context.
 */
package lib.page.core

interface NativeAdSpec<S> : ValueSource<S> {
    fun snapshot(): NativeAdSpec<S>
    val spec: ExecutionContext
}
