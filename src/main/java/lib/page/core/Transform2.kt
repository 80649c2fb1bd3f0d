package lib.page.core

/**
 * Two-argument form of Transform1.
 */
public fun interface Transform2<P1, P2, R> : ResultFunction<R> {
    public operator fun invoke(p1: P1, p2: P2): R
}
