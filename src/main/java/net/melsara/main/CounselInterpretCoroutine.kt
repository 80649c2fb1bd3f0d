/*
 * Builds an AI interpretation request from a screen item's quote or affirmation text and opens the
 * counsel screen with it. The commentary type picks the string template. The text goes into it
 * quoted, without a trailing period. The resulting Counsel.Interpret is serialized to JSON and
 * URL-encoded into a deep-link URI, and the item is attached as a Gson extra. The counsel activity
 * is started only through the native-ad callback, and only when the intent resolves.
 */
package net.melsara.main

import android.content.Intent
import android.net.Uri
import com.google.gson.Gson
import kotlinx.serialization.json.Json
import lib.page.core.util.EventLogger
import net.melsara.R
import net.melsara.ai.AiCounselActivity
import net.melsara.ai.ui.parameter.Counsel
import net.melsara.data.ScreenItem

class CounselInterpretCoroutine(
    private val type: MainItemAdapter.CommentaryType,
    private val item: ScreenItem?,
    private val activity: MainActivity
) {
    fun run() {
        var quoteText:String
        when(type){
            MainItemAdapter.CommentaryType.Quote,
            MainItemAdapter.CommentaryType.MyQuote->{
                EventLogger.sendEventLog("ai_click_quote_interpret_btn")
                // For example, mainContent "Be kind." becomes "Be kind" with the double quotes
                // kept, while a null item gives just the two quote marks.
                var msg = """
                        "${(item?.contentData?.content?.mainContent?.let { if (it.endsWith(".")) it.dropLast(1) else it } ?: "" ).trim()}"
                    """.trimIndent()
                msg=msg.trim()
                val subContent= item?.contentData?.content?.subContent1?.let { it.trim() }
                // With subContent "Ann", the quote becomes "Be kind - Ann" inside one pair of
                // quotes; a null or blank subContent leaves msg as it is.
                quoteText = activity.resources.getString(R.string.quote_explanation_template, subContent?.takeIf { it.isNotEmpty() }?.let { o ->
                    // Drop the closing quote so the sub content can be appended inside it
                    val origin = if (msg.startsWith("\"")) msg.dropLast(1) else msg
                    val quoteMessage = "$origin - $o\""
                    quoteMessage
                } ?: msg)
            }
            MainItemAdapter.CommentaryType.Affirmation,
            MainItemAdapter.CommentaryType.MyAffirmation->{
                EventLogger.sendEventLog("ai_click_affirmation_interpret_btn")
                val msg = """
                        "${(item?.contentData?.content?.mainContent?.let { if (it.endsWith(".")) it.dropLast(1) else it } ?: "" ).trim()}"
                    """.trimIndent()
                quoteText = activity.resources.getString(R.string.affirmation_explanation_template, msg.trim())
            }
            else->{ quoteText = "" }
        }
        // A null item or missing ids fall back to 1 for both itemId and subjectCode.
        val counsel=Counsel.Interpret(
            typedStyleId = 7,
            question = quoteText,
            itemId = item?.contentData?.content?.contentId ?: 1,
            subjectCode = item?.contentData?.subjectCode ?: 1
        )
        val jsonParam= Json.encodeToString(Counsel.serializer(), counsel)
        val intent = Intent(Intent.ACTION_VIEW,Uri.parse("melsara-ai-counsel://ai-counsel/counsel/${Uri.encode(jsonParam)}/true"),activity,AiCounselActivity::class.java)
        // A Gson failure is swallowed, so the intent is still used without the item extra.
        runCatching {
            intent.putExtra(AiCounselActivity.MAIN_ITEM_KEY, Gson().toJson(item))
        }
        // If no activity resolves the intent, neither the ad nor the counsel screen is shown.
        if(activity.packageManager?.resolveActivity(intent, 0)!=null)activity.showNativeAd(AiCounselActivity.Companion.adAction, afterWork = StartCounselActivityAction(activity, intent))
    }

    class StartCounselActivityAction(private val activity: MainActivity, private val intent: Intent): () -> Unit {
        override fun invoke() {activity.startActivity(intent)}
    }
}
