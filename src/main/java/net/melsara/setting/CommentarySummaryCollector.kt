/*
 * Shows each value a flow emits as the setting row's summary; non-text values fail the cast.
 */
package net.melsara.setting

import kotlinx.coroutines.flow.FlowCollector
import net.melsara.databinding.ItemSettingBinding

class CommentarySummaryCollector<T>(
private val binding: ItemSettingBinding
): FlowCollector<T>{
     override suspend fun emit(value: T){
binding.textItemSettingSummary.text=value as CharSequence?
}
}
