package net.melsara.ai

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import net.melsara.R

/**
 * Host of the AI counsellor screens (res/xml/ai_nav_graph.xml; aapt v1 has no navigation folder). Deep links
 * melsara-ai-counsel://ai-counsel/{profile,history,counsel/<json>/<followUp>} open their screen
 * through the nav graph; MAIN_ITEM_KEY carries the current main item as JSON.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class AiCounselActivity : Hilt_AiCounselActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_counsel)
    }

    companion object {
        const val MAIN_ITEM_KEY = "main_item"
        /** Ad placement shown before the AI screen opens. */
        const val adAction = "ai_counsel"
        /** Firestore document under AI_Logs that groups this app's uploads. */
        const val FIRESTORE_COLLECTION_NAME = "melsara"
        /** Preference set once the guide bubble has been shown. */
        const val IS_SHOW_AI_GUIDE_BUBBLE = "is_show_ai_guide_bubble"
    }
}
