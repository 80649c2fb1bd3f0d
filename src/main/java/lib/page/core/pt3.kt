package lib.page.core

/** A value handed between a caller and its callback (obfuscated name): `b` is the value. */
class pt3<T> {
    @JvmField
    var b: T? = null
}
