package lib.page.core

/**
 * The ad and permission code reads and writes the same preferences as the rest of the app (the
 * touch count, for one, is written through PrefsStore2), so PrefUtil is that store.
 */
typealias PrefUtil = PrefsStore2
