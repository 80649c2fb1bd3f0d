/*
 * Enum giving the two states a banner can be in: paused or started.
 */
package lib.page.core

enum class BannerState {
    BANNER_PAUSE, BANNER_START;
}
