package lib.page.core

/** The same store as PrefsStore, under the name most callers use. */
typealias PrefsStore2 = PrefsStore
