package lib.page.core

import android.app.Activity

/**
 * Posted when an activity's banners are to be removed, when the activity is destroyed.
 */
class RemoveBannerEvent(val activity: Activity)
