/*
 * Three retention levels, ordered by ordinal as RUNTIME, BINARY, SOURCE.
 */
package lib.page.core

enum class Retention2 {
    RUNTIME,
    BINARY,
    SOURCE
}
