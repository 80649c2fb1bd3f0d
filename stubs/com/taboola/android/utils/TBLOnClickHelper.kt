// Stand-in for the Taboola SDK's click helper (the SDK is not served): opens an item's page.
package com.taboola.android.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object TBLOnClickHelper {
    /** Opens url in a browser, in the given package where one is named. */
    @JvmStatic
    fun openClickUrl(context: Context, url: String?, forceClickOnPackage: String?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url ?: return)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (!forceClickOnPackage.isNullOrEmpty()) intent.setPackage(forceClickOnPackage)
        context.startActivity(intent)
    }
}
