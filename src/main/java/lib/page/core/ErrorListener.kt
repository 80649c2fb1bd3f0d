package lib.page.core

/** The one listener that ErrorLogState keeps beside its state listeners (nothing calls a member of it). */
interface ErrorListener
