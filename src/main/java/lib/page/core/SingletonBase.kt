/*
 * Two singleton markers whose string form is their class name and whose hash comes from that name.
 */
package lib.page.core

sealed class SingletonBase {
    final override fun hashCode(): Int = toString().hashCode()

    final override fun toString(): String = this::class.simpleName!!

    object Default : SingletonBase()

    object Undefined : SingletonBase()
}
