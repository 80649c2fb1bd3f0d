package lib.page.core

/** The common type of the one-argument callbacks (Transform1): a function giving an R. */
interface ResultFunction<out R>
