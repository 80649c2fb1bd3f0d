package lib.page.core

/** The result type of the click and list callbacks (Transform1<..., UnitValue>): nothing. */
typealias UnitValue = Unit
