package lib.page.core

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

/** The Kotlin runtime's Reflection under its obfuscated name; [a] is its factory. */
object hv3 {
    @JvmField val a = Factory

    object Factory {
        /** The lambda's text as Kotlin shows it, e.g. "(kotlin.Int) -> kotlin.Unit". */
        fun i(lambda: FunctionBase<*>): String = Reflection.renderLambdaToString(lambda)
    }
}
