package lib.page.core

import kotlin.reflect.jvm.internal.impl.types.TypeSubstitution

/**
 * kotlin-reflect's TypeSubstitution under its obfuscated member names: a/b approximate captured
 * (contravariant captured) types, c filters annotations, d substitutes a type, f prepares the top-level type.
 */
abstract class wv4 : TypeSubstitution() {
    open fun a(): Boolean = false
    open fun b(): Boolean = false
    open fun c(annotations: ja): ja = annotations
    abstract fun d(key: dq2): rv4?
    open fun f(topLevelType: dq2, position: r15): dq2 = topLevelType

    final override fun approximateCapturedTypes() = a()
    final override fun approximateContravariantCapturedTypes() = b()
    final override fun filterAnnotations(annotations: ja) = c(annotations)
    final override fun get(key: dq2) = d(key)
    final override fun prepareTopLevelType(topLevelType: dq2, position: r15) = f(topLevelType, position)
}
