package lib.page.core

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class SuspendLambdaBase(
    override val arity: Int,
    completion: Continuation<Any?>?,
) : h80(completion), FunctionBase<Any?> {

    constructor(arity: Int) : this(arity, null)

    /**
     * A null completion marks a bare lambda, which Reflection.renderLambdaToString renders.
     */
    override fun toString(): String = when (completion) {
        null -> Reflection.renderLambdaToString(this) // for lambda
        else -> super.toString() // for continuation
    }
}
