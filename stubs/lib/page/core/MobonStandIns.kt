// Stand-ins for the Mobon SDK's start and banner callback under the names lib.page.core gives them
// (the SDK is not served; ad services are not rebuilt).
package lib.page.core

import android.content.Context

typealias MobonBannerCallback = com.mobon.sdk.callback.iBannerCallback

/** Starts the Mobon SDK for a media key; the stand-in only keeps the key. */
class MobonMediaInit(context: Context, val mediaKey: String?)
