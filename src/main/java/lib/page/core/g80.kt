package lib.page.core

/** The Kotlin runtime's Continuation under its obfuscated name (SuspendLambdaBase, GifDrawableEncoder). */
typealias g80<T> = kotlin.coroutines.Continuation<T>
