/*
 * Continuation for a suspended first() lookup: each resume records its result and calls
 * FlowReduce.first again with this object, which carries the label and collector fields between
 * calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package lib.page.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Suspension state of the first() lookup
class FirstContinuation<T>(continuation: Continuation<T>) : ContinuationImpl(completion = continuation as Continuation<Any?>?) {

    var result: Result<Any?> = Result.success(null)

    lateinit var inCollection : FirstMatchCollector

    @JvmField
    var collectorState: Holder? = null

    @JvmField
    var collector: Function2<*, *, *>? = null

    @JvmField
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The high bit of label is set on every resume.
        label = label or Int.MIN_VALUE
        return FlowReduce.first(null, null, this)
    }
}
