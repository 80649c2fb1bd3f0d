// Stand-in for HyBid's ad sizes (the SDK is not served).
package net.pubnative.lite.sdk.models

enum class AdSize(val width: Int, val height: Int) { SIZE_320x50(320, 50), SIZE_300x250(300, 250), SIZE_320x480(320, 480) }
