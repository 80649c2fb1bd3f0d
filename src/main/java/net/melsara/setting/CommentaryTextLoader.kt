/*
 * Records whether commentary is enabled and returns the matching enabled or disabled string
 * resource; commentaryEnabled keeps the last flag passed in.
 */
package net.melsara.setting

import net.melsara.R

class CommentaryTextLoader(
private val activity: SettingActivity
){
var commentaryEnabled=false
       private set

suspend operator fun invoke(enabled: Boolean): CharSequence{
commentaryEnabled=enabled
return activity.resources.getText(
        when(commentaryEnabled){
                true->R.string.commentary_enabled
                false->R.string.commentary_disabled
        }
)
}
}
