/*
 * Backs the settings screen: repository flows become StateFlows, and the other members read or
 * write SettingPreference, turning off-app timeout keys into an absolute expiry time and mapping
 * the stored unlock word key to a display title.
 */
package net.melsara.setting

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import lib.page.core.AppContextHolder
import lib.page.core.SettingPreference
import net.melsara.R
import net.melsara.ai.data.SystemRepository
import java.util.Calendar

@HiltViewModel
class SettingViewModel @Inject constructor(
private val systemRepository: SystemRepository
         ): ViewModel(){
/**
 * Errors end the flow silently; it runs on IO, stops once no one subscribes, and keeps its cached
 * value, starting at true.
 */
val showCommentaryButton = systemRepository.getShowCommentaryButton().catch{
        e ->
}.flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.WhileSubscribed(0L, Long.MAX_VALUE), true)
val userProfileUrl: StateFlow<Any?> = systemRepository.getUserProfileUrl().catch{
        e ->
}.flowOn(Dispatchers.IO).stateIn(viewModelScope, SharingStarted.WhileSubscribed(0L, Long.MAX_VALUE), null)
/**
 * Empty unless the alarm timer is active.
 */
val summaryOffForAlarmInterval: String
get()= SettingPreference.start_alarmTimer().takeIf{
        SettingPreference.active_alarmTimer
        }?:""

// Expiry time in milliseconds as a string; "0" means no timeout
private fun convertExpireTime(key: String): String {
val now = System.currentTimeMillis()
// With now = 1,000,000, "repeat_10" gives 1,600,000 and "45" gives 3,700,000; a non-numeric key
// throws NumberFormatException.
val expireTime = when{
key.contentEquals("0") || TextUtils.isEmpty(key) ->{
0 as Number
}
key.contentEquals("repeat_10") ->{
val offset = 600000
now+offset
}
key.contentEquals("repeat_30") ->{
val offset = 1800000
 now+offset
}
key.contentEquals("today") ->{
val tomorrow = this.getMillisec(1,0,0)
tomorrow as Number
}
else ->{
val minutes = key.toInt()
val offset = minutes*60000
now+offset
}
}
return expireTime.toString()
}

/**
 * Calendar fields 11–14 and 5 are HOUR_OF_DAY, MINUTE, SECOND, MILLISECOND and DATE, so this
 * returns today at hour:min plus padding days.
 */
private fun getMillisec(padding: Int, hour: Int,min: Int): Long {
val calendar=Calendar.getInstance()
calendar.set(11,hour)
calendar.set(12,min)
calendar.set(13,0)
calendar.set(14,0)
calendar.add(5,padding)
val date = calendar.time
val millis = date.time
return millis
}

fun loadUnlockWord(): String?{
val strArray= arrayOf("happy","unlock","edit")
val strResArray = AppContextHolder.getAppContext().resources.getStringArray(R.array.titles_unlock_word)
val titleMap = mutableMapOf<String,String>()
var i = 0
// Keys pair with titles by position, so the array must hold no more than three entries.
while(i<strResArray.size)
{
val strArr=strArray[i]
val strRes=strResArray[i]
titleMap[strArr]=strRes
i++
}
val str = SettingPreference.getUnlockWordKey()
val str2=titleMap[str]
// With no matching title, the raw key is returned.
if(TextUtils.isEmpty(str2))
{
return str
}
return str2
}

fun setOffAppTimeout(key: String){
 SettingPreference.setOffAppTimeout(key,this.convertExpireTime(key))
}
}
