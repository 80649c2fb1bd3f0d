/*
 * Builds a follow-up Counsel.Remote from the sheet's text and the Counsel passed in as JSON, then
 * opens the response screen with it. The passed messages are extended with the question and answer
 * stored under args.lastId, read from DatabaseRepository, so the counsellor sees the conversation
 * so far. If that read fails or emits nothing, the passed messages and group are used unchanged.
 * The sheet pops itself as it navigates, so going back from the answer skips it.
 */
package net.melsara.ai.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import lib.page.core.util.EventLogger
import net.melsara.R
import net.melsara.ai.data.DatabaseRepository
import net.melsara.ai.data.network.entity.MessageModel
import net.melsara.ai.ui.parameter.Counsel
import net.melsara.databinding.FragmentRequestFollowUpQuestionDialogBinding

/**
 * The follow-up question sheet under an answer: the question (a suggested one when it was tapped)
 * can be edited, then goes to the same counsellor with the conversation so far (the answer of
 * lastId and what led to it), in that answer's group.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class RequestFollowUpQuestionDialogFragment : Hilt_RequestFollowUpQuestionDialogFragment() {
    @Inject
    lateinit var databaseRepository: DatabaseRepository

    private val args: RequestFollowUpQuestionDialogFragmentArgs by navArgs()

    private var _binding: FragmentRequestFollowUpQuestionDialogBinding? = null
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRequestFollowUpQuestionDialogBinding.inflate(inflater, container, false)
        // Decoded on each view creation; a malformed JSON argument throws here.
        val counsel = Json.decodeFromString(Counsel.serializer(), args.counselJson)
        // Only a Remote counsel carries a question to prefill; any other kind starts with an empty
        // box.
        binding.editQuestion.setText((counsel as? Counsel.Remote)?.question.orEmpty())
        binding.btnSubmit.setOnClickListener { submit(counsel) }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /** An empty question sends nothing. */
    private fun submit(counsel: Counsel) {
        // Trimmed, so text of only whitespace counts as empty.
        val question = binding.editQuestion.text.toString().trim()
        if (question.isEmpty()) return
        EventLogger.sendEventLog("ai_click_follow_up_send_btn")
        // Runs in the fragment's lifecycle scope, so the read and the navigation are cancelled if
        // the sheet is destroyed first.
        lifecycleScope.launch {
            // first() takes the current row; any exception, including the one first() throws when
            // nothing is emitted, becomes null instead of stopping the send.
            val last = runCatching { databaseRepository.getOneQuestionUserContentById(args.lastId).first() }.getOrNull()
            val followUp = Counsel.Remote(
                messageModels = last?.let {
                    // Example: messages [u1, a1] with a stored question q2 and content1 c2 become
                    // [u1, a1, user q2, assistant c2].
                    counsel.messageModels + MessageModel("user", it.question) + MessageModel("assistant", it.content1)
                } ?: counsel.messageModels,
                typedStyleId = counsel.typedStyleId,
                groupId = last?.groupId ?: counsel.groupId,
                question = question,
                relevantQuestionPos = (counsel as? Counsel.Remote)?.relevantQuestionPos
            )
            // The counsel travels as JSON, the same form the response screen's arguments use
            // elsewhere in this document.
            findNavController().navigate(
                RequestFollowUpQuestionDialogFragmentDirections
                    .actionRequestFollowUpQuestionDialogFragmentToCounselResponseFragment(followUp.toJson()),
                NavOptions.Builder().setPopUpTo(R.id.requestFollowUpQuestionDialogFragment, true).build()
            )
        }
    }
}
