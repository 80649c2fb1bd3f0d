package lib.page.core

class CompositeTypeAttributes(
    @JvmField val first: wv4,
    @JvmField val second: wv4
) : wv4() {

    override fun a(): Boolean {
        return first.a() || second.a()
    }

    override fun b(): Boolean {
        return first.b() || second.b()
    }

    /**
     * first transforms the annotations, and second transforms its result. f applies the same
     * order.
     */
    override fun c(annotations: ja): ja {
        return second.c(first.c(annotations))
    }

    /**
     * A non-null result from first wins, and second is queried only when first returns null.
     */
    override fun d(key: dq2): rv4? {
        val firstResult = first.d(key)
        return firstResult ?: second.d(key)
    }

    override fun f(topLevelType: dq2, position: r15): dq2 {
        return second.f(first.f(topLevelType, position), position)
    }
}
