package lib.page.core

abstract class SuspendLambdaBase(
    override val arity: Int,
    completion: g80<Any?>?,
) : h80(completion), wt1<Any?> {

    constructor(arity: Int) : this(arity, null)

    /**
     * A null completion marks a bare lambda, which hv3.a.i renders.
     */
    override fun toString(): String = when (completion) {
        null -> hv3.a.i(this) // for lambda
        else -> super.toString() // for continuation
    }
}
