package lib.page.core

/**
 * The app's event bus is greenrobot's. Subscriber methods must carry greenrobot's own annotation
 * for its reflective lookup to find them, so both names are aliases rather than wrappers.
 */
typealias EventBus = org.greenrobot.eventbus.EventBus

typealias Subscribe = org.greenrobot.eventbus.Subscribe
