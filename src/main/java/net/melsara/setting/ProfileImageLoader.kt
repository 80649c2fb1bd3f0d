package net.melsara.setting

import com.bumptech.glide.Glide
import net.melsara.R

class ProfileImageLoader(
private val activity: SettingActivity
){
var value: Any? = null
       private set

suspend operator fun invoke(url: Any?) {
value = url
val binding = activity.binding
val requestManager = Glide.with(binding.btnProfile)
// Only a non-empty string is loaded; anything else shows the default icon
val model: Any? = when(val current = value){
        is String -> current.ifEmpty{
                // An empty string becomes null so Glide shows the fallback icon.
                null
                }
else -> null
}
requestManager.load(model).fallback(R.drawable.ic_profile).into(activity.binding.btnProfile)
}
}
