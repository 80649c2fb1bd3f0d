// Stand-in for com.google.android.gms.ads.OnUserEarnedRewardListener of play-services-ads 20+
// (absent from 19.0.1, the only version served).
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}
