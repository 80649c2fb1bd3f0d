package lib.page.core

/** The result that stands for "nothing" (EmptyResultLambda returns DEFAULT). */
enum class EmptyResult { DEFAULT }
