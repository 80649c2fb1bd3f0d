package lib.page.core

import android.view.ViewGroup
import com.mmc.man.view.AdListener
import com.mmc.man.view.AdManView

/** Hands the MezzoMedia banner's result to its [AdHost]: a failed request moves the waterfall on. */
class BannerManListener(val owner: AdHost, val container: ViewGroup, val view: AdManView) : AdListener {
    override fun onAdFailed(view: AdManView, code: String) = owner.notifyFailed(code)
}
