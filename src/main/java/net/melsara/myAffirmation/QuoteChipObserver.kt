/*
 * Shows or hides chipQuote from each emitted Boolean. A null emission leaves the chip's visibility
 * unchanged.
 */
package net.melsara.myAffirmation

import androidx.core.view.isVisible

/**
* 인용구 칩 노출 여부 설정
*/
class QuoteChipObserver(
    private val activity: UserAffirmationActivity
) : suspend (Boolean?) -> Unit {
    override suspend fun invoke(value: Boolean?) {
        if(value != null){
            activity.binding.chipQuote.isVisible = value
        }
    }
}
