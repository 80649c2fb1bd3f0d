/*
 * Wraps an item in a placeholder, passing two null arguments and Int.MAX_VALUE last.
 */
package lib.page.core

fun DivItem.toPlaceholder(resolver: ExpressionEvaluator) = DivPlaceholder(this, resolver, null, null, Int.MAX_VALUE)
