// Stand-in for the Taboola SDK's network manager (the SDK is not served; ad services are not rebuilt): its
// click reports and tracking pixels go nowhere (handlers/TBLHandlers.kt).
package com.taboola.android.global_components.network

import com.taboola.android.global_components.network.handlers.TBLPixelHandler
import com.taboola.android.global_components.network.handlers.TBLTrackingHandler

class TBLNetworkManager {
    val trackingHandler = TBLTrackingHandler()
    val pixelHandler = TBLPixelHandler()
}
