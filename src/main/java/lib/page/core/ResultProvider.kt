/*
 * A call that takes no arguments and returns an R, as a Function<R>.
 */
package lib.page.core

fun interface ResultProvider<R> : Function<R> {
    operator fun invoke(): R
}
