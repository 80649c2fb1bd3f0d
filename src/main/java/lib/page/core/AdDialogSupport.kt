package lib.page.core

import android.content.Context
import android.content.res.Configuration
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieResult

/** The memo AdDialog shows: the user content BaseActivity2 stores as JSON before the ad. */
typealias MemoItem = UserContent

/** A mutable flag shared with a listener. */
class FlagHolder {
    var value: Boolean = false
}

/** Kotlin's blank test under the name AdDialog uses. */
object StringChecks {
    fun isBlank(text: CharSequence?): Boolean = text.isNullOrBlank()
}

/** Kotlin's prefix test under the name AdDialog uses. */
object StringMatcher {
    fun startsWith(text: String, prefix: String, ignoreCase: Boolean): Boolean = text.startsWith(prefix, ignoreCase)
}

/** Lottie's LottieCompositionFactory under the name AdDialog uses, with its raw-resource cache key. */
object AnimationCompositionFactory {
    fun fromRawResSync(context: Context, rawRes: Int, cacheKey: String?): LottieResult<LottieComposition> =
        LottieCompositionFactory.fromRawResSync(context, rawRes, cacheKey)

    fun rawResCacheKey(context: Context, rawRes: Int): String {
        val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
        return "rawRes" + (if (night) "_night_" else "_day_") + rawRes
    }
}
