/*
 * Forwards AdPie banner callbacks to the owning AdHost, turning a failure code into an error text
 * such as "CODE :: 3".
 */
package lib.page.core

import com.gomfactory.adpie.sdk.AdView
import lib.page.core.util.CLog

internal class BannerAdListener3(
    private val owner: AdHost
) : AdView.AdListener {
    override fun onAdClicked() {
        CLog.d("BannerAdPie onClickedAd()!!")
        owner.notifyClicked()
    }

    override fun onAdFailedToLoad(code: Int) {
        val error = "CODE :: $code"
        owner.notifyLoadFailed(error)
    }

    override fun onAdLoaded() {
        owner.notifyLoaded()
    }
}
