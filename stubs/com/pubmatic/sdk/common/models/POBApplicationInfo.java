// Stand-in for PubMatic OpenWrap's app info (the SDK is not served).
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    private URL storeURL;

    public URL getStoreURL() {
        return storeURL;
    }

    public void setStoreURL(URL url) {
        storeURL = url;
    }
}
