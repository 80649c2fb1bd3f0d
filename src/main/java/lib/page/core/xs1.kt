package lib.page.core

/** One-argument function (converters and validators hand values on through it). */
typealias xs1<P, R> = (P) -> R
