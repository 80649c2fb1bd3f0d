package lib.page.core

/**
 * State of the app-open ad, posted on the EventBus. Type 4: no ad to show, the screen goes on.
 */
class OpenAdStateEvent(val action: String, val type: Int)
