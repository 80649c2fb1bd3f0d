/*
 * Wires the first counsel screen to RequestCounselViewModel. The layout binds the model and the
 * refresh icon, and QuestionBoxSync mirrors the question box in both directions. Each side effect
 * becomes a navigation, an activity finish or a change to the guide bubble's visibility. Side
 * effects are collected only while the view is at least started, and the binding exists only
 * between onCreateView and onDestroyView.
 */
package net.melsara.ai.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import net.melsara.R
import net.melsara.ai.util.QuestionBoxSync
import net.melsara.databinding.FragmentRequestCounselBinding

/**
 * The AI counsellor's first screen: type a question or pick a popular one of the chosen counsellor,
 * then send it to CounselResponseFragment. Also opens the counsellor sheet, the history and the profile.
 */
@AndroidEntryPoint(Fragment::class)
class RequestCounselFragment : Hilt_RequestCounselFragment() {
    private val viewModel: RequestCounselViewModel by viewModels()

    private var _binding: FragmentRequestCounselBinding? = null
    /**
     * Throws if read while no view exists.
     */
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRequestCounselBinding.inflate(inflater, container, false).apply {
            viewModel = this@RequestCounselFragment.viewModel
            // The layout receives the refresh icon as a drawable resource id variable.
            icRefreshDrawableId = R.drawable.ic_refresh
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Typed text goes to onQuestionChanged; a popular question picked through the model is
        // shown in the box.
        QuestionBoxSync(binding.editQuestion) { viewModel.onQuestionChanged(it) }
            .showFrom(viewLifecycleOwner, viewModel.container.stateFlow.map { it.question })
        // The empty handler swallows collector exceptions, which ends this collection instead of
        // crashing.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Unlike the edit screen, NavigateToResponse here pushes the response screen without
            // popping anything, so going back returns to this screen.
            viewModel.container.sideEffectFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect { sideEffect ->
                when (sideEffect) {
                    // Finishes the hosting activity, not just this fragment.
                    RequestCounselViewModel.SideEffect.Finish -> requireActivity().finish()
                    RequestCounselViewModel.SideEffect.NavigateToProfile -> findNavController().navigate(R.id.profileFragment)
                    RequestCounselViewModel.SideEffect.NavigateToChooseCounselor ->
                        findNavController().navigate(R.id.chooseCounselorDialogFragment)
                    RequestCounselViewModel.SideEffect.NavigateToQuestionHistory ->
                        findNavController().navigate(R.id.questionHistoryFragment)
                    // ShowAiGuide and CloseTooltip both act on the same guide bubble view, showing
                    // and hiding it.
                    RequestCounselViewModel.SideEffect.ShowAiGuide -> binding.guideBubble.visibility = View.VISIBLE
                    RequestCounselViewModel.SideEffect.CloseTooltip -> binding.guideBubble.visibility = View.GONE
                    is RequestCounselViewModel.SideEffect.NavigateToResponse -> findNavController().navigate(
                        R.id.counselResponseFragment,
                        CounselResponseFragmentArgs(sideEffect.counselJson).toBundle()
                    )
                }
            }
        }
    }
}
