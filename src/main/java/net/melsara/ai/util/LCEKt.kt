/*
 * Converts a Result into LCE: failure becomes Error, success Content.
 */
@file:JvmName("LCEKt")

package net.melsara.ai.util

fun <T> Result<T>.foldAsLce(): LCE<T> {
    return when (val e = exceptionOrNull()) {
        null -> LCE.Content(getOrNull())
        else -> LCE.Error(e)
    }
}
