package lib.page.core

/** A compiled expression that ExpressionResolver.resolve takes beside its raw text. */
class xg1(val rawExpression: String)
