/*
 * Two alignment choices: the default one and centered.
 */
package lib.page.core

enum class AlignmentMode {
    DEFAULT, CENTER
}
