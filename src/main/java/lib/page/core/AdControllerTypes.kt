package lib.page.core

/** The listener an AdController is given; AdController calls none of its members. */
interface AdListener

/** A tag an AdController selects or filters by. */
interface AdTag
