/*
 * Runs the edit-and-ask-again screen. The layout binds to RequestAnotherCounselViewModel, and
 * QuestionBoxSync keeps the question box and the model's question in step. The model's side
 * effects drive navigation, the counsellor sheet and the keyboard. A second collector passes each
 * style chosen in ChooseCounselorInstantViewModel back to this screen's model, so the sheet and
 * the screen share one choice through a view model scoped to this fragment. Both collectors run
 * only while the view is at least started, and they end with the view.
 */
package net.melsara.ai.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import net.melsara.R
import net.melsara.ai.util.QuestionBoxSync
import net.melsara.databinding.FragmentRequestAnotherCounselBinding

/**
 * Edit and ask again: the shown answer's question in an editor (rollback restores it) with its
 * counsellor, which the counsellor sheet (ChooseCounselorInstantDialogFragment) can change for this
 * question only.
 */
@AndroidEntryPoint(Fragment::class)
class RequestAnotherCounselFragment : Hilt_RequestAnotherCounselFragment() {
    private val viewModel: RequestAnotherCounselViewModel by viewModels()

    /** Shared with the counsellor sheet, which this fragment hosts. */
    private val chooseCounselorViewModel: ChooseCounselorInstantViewModel by viewModels()

    /**
     * Set only between onCreateView and onDestroyView; reading binding outside that window throws,
     * so callbacks that outlive the view must not touch it.
     */
    private var _binding: FragmentRequestAnotherCounselBinding? = null
    val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentRequestAnotherCounselBinding.inflate(inflater, container, false).apply {
            viewModel = this@RequestAnotherCounselFragment.viewModel
            // Tied to the view's lifecycle, not the fragment's, so the layout's bindings stop
            // observing the model when the view is destroyed.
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
        // Typing goes to onQuestionChanged; a question the model sets itself, such as one restored
        // on rollback, is written back into the box.
        QuestionBoxSync(binding.editQuestion) { viewModel.onQuestionChanged(it) }
            .showFrom(viewLifecycleOwner, viewModel.container.stateFlow.map { it.question })
        // The empty handler swallows any exception from the collector, which also ends this
        // collection.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // NavigateToResponse pops the existing response screen, inclusive, before opening the
            // new one, so the back stack holds only one answer screen.
            viewModel.container.sideEffectFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect { sideEffect ->
                when (sideEffect) {
                    is RequestAnotherCounselViewModel.SideEffect.NavigateToResponse -> findNavController().navigate(
                        R.id.counselResponseFragment,
                        CounselResponseFragmentArgs(sideEffect.counselJson).toBundle(),
                        NavOptions.Builder().setPopUpTo(R.id.counselResponseFragment, true).build()
                    )
                    RequestAnotherCounselViewModel.SideEffect.Dismiss -> findNavController().popBackStack()
                    is RequestAnotherCounselViewModel.SideEffect.NavigateToChooseCounselor -> {
                        // The sheet reads this shared model, so the current question's style is
                        // set on it before the sheet is shown.
                        chooseCounselorViewModel.setSelected(sideEffect.typedStyle)
                        ChooseCounselorInstantDialogFragment().show(childFragmentManager, "ChooseCounselorInstantDialogFragment")
                    }
                    is RequestAnotherCounselViewModel.SideEffect.ShowKeyboard -> {
                        // Focus comes first so the keyboard has a target; when the
                        // InputMethodManager is null, the keyboard is not shown.
                        binding.editQuestion.requestFocus()
                        sideEffect.inputMethodManager?.showSoftInput(binding.editQuestion, InputMethodManager.SHOW_IMPLICIT)
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Because this is a StateFlow, the current selection is delivered again each time the
            // view restarts, and each non-null style is passed to this screen's model.
            chooseCounselorViewModel.container.stateFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect { state ->
                state.selectedTypedStyle?.let { viewModel.onTypedStyleSelected(it) }
            }
        }
    }
}
