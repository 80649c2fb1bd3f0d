// Stand-in for a Taboola placement of a recommendations response (the SDK is not served); none is
// ever fetched.
package com.taboola.android.tblnative;

import java.util.List;

public class TBLPlacement {
    private final List<TBLRecommendationItem> items;

    public TBLPlacement(List<TBLRecommendationItem> items) {
        this.items = items;
    }

    public List<TBLRecommendationItem> getItems() {
        return items;
    }
}
