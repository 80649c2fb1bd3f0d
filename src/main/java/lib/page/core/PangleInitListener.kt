/*
 * Pangle SDK init callback that only logs on failure; success does nothing.
 */
package lib.page.core

import com.bytedance.sdk.openadsdk.api.init.PAGSdk

internal class PangleInitListener(private val owner: BannerController) : PAGSdk.PAGInitCallback {
    override fun success() {

    }

    override fun fail(code: Int, message: String?) {
        owner.log("init Failed")
    }
}
