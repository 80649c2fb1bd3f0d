// Stand-in for PubMatic OpenWrap's app info (the SDK is not served).
package com.pubmatic.sdk.common.models

import java.net.URL

class POBApplicationInfo {
    var storeURL: URL? = null
}
