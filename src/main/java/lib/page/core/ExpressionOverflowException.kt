/*
 * Signals that evaluating the named expression overflowed the integer range.
 */
package lib.page.core

class ExpressionOverflowException(expression: String) : ExpressionException("Failed to evaluate [$expression]. Integer overflow.", null)
