package lib.page.core

import android.app.Activity

/**
 * State of the app-open ad: -1 idle, 0 failed, 1 loaded, 2 shown, 3 dismissed, 4 not ready
 * (see BaseIntroActivity.onAppOpenEvent). msg carries an optional detail.
 */
data class AppOpenEvent(val msg: String, val type: Int)

/** BaseActivity2 posts the app-open ad state under this name; it is the same event. */
typealias OpenAdStateEvent = AppOpenEvent

/** Asks MainActivity for the item on screen; it answers with MainItemResponseEvent. */
class MainItemRequestEvent

/** The current main item as JSON, or "" when there is none. */
data class MainItemResponseEvent(val item: String)

/** A new unlock word for the main screen's slider label. */
data class UnlockWordEvent(val word: String)

/** A phone call started ringing or went off-hook. */
class CallStateEvent

class AdInfoEvent

class AdStartEvent

/** Asks the banner shown in [activity] to pause or start again. */
data class BannerControlEvent(val activity: Activity, val state: BannerState)

/** Asks for the banner shown in the activity to be removed. */
data class RemoveBannerEvent(val activity: Activity)

/** Events of the rect ads. */
open class RectAdBaseEvent

/** A banner of [activity] loaded (or, with a null banner, failed): the other rect ads there stop. */
class RectAdPauseEvent(val activity: Activity, val banner: AbstractRectAd?) : RectAdBaseEvent()

class RectAdRefreshEvent
