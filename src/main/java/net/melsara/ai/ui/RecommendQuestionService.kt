package net.melsara.ai.ui

import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import net.melsara.ai.AiCounselActivity

/**
 * Records a question the user edited and asked again, with the id of the answer it replaces, under
 * AI_Logs/<FIRESTORE_COLLECTION_NAME>/recommend_question. Blocking: call it off the main thread.
 */
object RecommendQuestionService {
    fun save(lastId: Int, question: String): Result<Void> = runCatching {
        Tasks.await(
            FirebaseFirestore.getInstance().collection("AI_Logs").document(AiCounselActivity.FIRESTORE_COLLECTION_NAME)
                .collection("recommend_question").document()
                .set(mapOf("last_id" to lastId, "question" to question, "date" to System.currentTimeMillis()))
        )
    }
}
