/*
 * Singleton lambda whose invocation always returns EmptyResult.DEFAULT.
 */
package lib.page.core

object EmptyResultLambda : LambdaBase(0), ResultProvider<Any?> {
    override fun invoke(): Any {
        return EmptyResult.DEFAULT
    }
}
