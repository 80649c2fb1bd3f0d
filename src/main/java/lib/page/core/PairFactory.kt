/*
 * Builds a new PairValue on each call from the source's current first and second values.
 */
package lib.page.core

class PairFactory(val source: PairSource) : ResultProvider<PairValue>, () -> PairValue {
    override fun invoke(): PairValue {
        return PairValue(source.first, source.second)
    }
}
