package lib.page.core

/** Where PairFactory reads its two values from, each time it is called. */
interface PairSource {
    val first: Any?
    val second: Any?
}

/** The pair that PairFactory builds: the first commit's TwoValues. */
typealias PairValue = TwoValues<Any?, Any?>
