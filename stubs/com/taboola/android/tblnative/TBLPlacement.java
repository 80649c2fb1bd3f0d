// Stand-in for a Taboola placement of a recommendations response (the SDK is not served); none is
// ever fetched.
package com.taboola.android.tblnative;

import java.util.List;

public class TBLPlacement {
    private final String name;
    private final String requestId;
    private final List<TBLRecommendationItem> items;

    public TBLPlacement(String name, String requestId, List<TBLRecommendationItem> items) {
        this.name = name;
        this.requestId = requestId;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public String getRequestId() {
        return requestId;
    }

    public List<TBLRecommendationItem> getItems() {
        return items;
    }
}
