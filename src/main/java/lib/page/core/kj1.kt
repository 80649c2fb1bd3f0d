package lib.page.core

/** Expression handle; kj1.c.a is the callback that ExpressionResolver.subscribe takes. */
abstract class kj1<T> {
    class c {
        fun interface a {
            fun a()
        }
    }
}
