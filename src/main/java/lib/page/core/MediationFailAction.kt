/*
 * Logs mediation failures as the description (empty if null), then the code in parentheses.
 */
package lib.page.core

internal class MediationFailAction(
    private val handler: ExelBidBannerAd
) : Function2<Int, String?, Unit> {

    override fun invoke(strCode: Int, desc: String?) {
        handler.log("onMediationFail :: ${desc ?: ""}($strCode)")
    }
}
