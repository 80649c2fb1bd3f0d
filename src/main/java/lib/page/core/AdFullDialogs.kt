package lib.page.core

import lib.page.core.ad.dialog.AdFullDialog

/** Closes a full-screen ad dialog, also after its state was saved (the PubMatic modules' close buttons). */
fun AdFullDialog.closeDialog() = dismissAllowingStateLoss()

fun AdFullDialog.onAdCloseClick() = closeDialog()

fun AdFullDialog.onProgressCloseClick() = closeDialog()
