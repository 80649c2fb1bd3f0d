package lib.page.core

import android.app.Application
import android.content.Context
import android.os.Build

/**
 * The AI counsel features. Nothing in the app turns them off, so they are on.
 */
object AiFeature {
    @JvmStatic
    fun isEnabled(context: Context): Boolean = true
}

/** The settings screen's view of AiFeature. */
object AiFeatureChecker {
    @JvmStatic
    fun isAvailable(context: Context): Boolean = AiFeature.isEnabled(context)
}

/** The commentary button asks the AI, so it follows AiFeature. */
object CommentaryAvailability {
    @JvmStatic
    fun isAvailable(context: Context): Boolean = AiFeature.isEnabled(context)
}

/**
 * Ads are set up only in the app's main process; other processes (e.g. a service's own) skip
 * the ad SDK.
 */
object AdPolicy {
    @JvmStatic
    fun shouldLoadAds(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.P ||
            Application.getProcessName() == context.packageName
}
