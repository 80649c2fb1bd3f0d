/*
 * Shows a bottom-sheet dialog that shares its view model with the parent fragment and reacts to
 * that view model's side effects. The layout is bound to the view model in onCreateView.
 * onViewCreated then collects side effects while the view lifecycle is active, and each one
 * dismisses the sheet, opens an animated counselor dialog, or shows a snackbar for five seconds.
 */
package net.melsara.ai.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import lib.page.core.util.BaseCoreDialogFragment
import lib.page.core.util.UiUtil

import net.melsara.R
import net.melsara.ai.util.BottomMarginItemDecoration
import net.melsara.databinding.FragmentChooseCounselorInstantDialogBinding

@AndroidEntryPoint(BaseCoreDialogFragment::class)
class ChooseCounselorInstantDialogFragment : Hilt_ChooseCounselorInstantDialogFragment() {

    private var _binding: FragmentChooseCounselorInstantDialogBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is only non-null
     * between those calls.
     */
    val binding get() = _binding!!

    /**
     * The owner is the parent fragment, so this sheet and its parent get the same view model
     * instance, and its state outlives the sheet being dismissed.
     */
    private val _viewModel: ChooseCounselorInstantViewModel by viewModels(ownerProducer = { requireParentFragment() })

    /**
     * Holds the pending snackbar-hide coroutine, so a new ShowSnackbar can cancel the old timer
     * instead of letting it hide the new snackbar early.
     */
    private var _showSnackbarJob: Job? = null

    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentChooseCounselorInstantDialogBinding.inflate(inflater, container, false)
        binding.viewModel = _viewModel
        binding.recyclerViewItemDecoration = BottomMarginItemDecoration(UiUtil.getPixel(30))
        binding.touchBoxDrawableId = R.drawable.touch_box
        // Makes data-bound observables in the layout follow the view's lifecycle rather than the
        // fragment's, which outlives the view.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, since the fragment instance can outlive its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Failures in the side effect collection are swallowed
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // flowWithLifecycle stops collecting when the view lifecycle drops below STARTED and
            // resumes when it returns. flowOn only moves upstream work to Default, so this collect
            // block still runs on lifecycleScope's main dispatcher and can touch views.
            _viewModel.container.sideEffectFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).flowOn(Dispatchers.Default).collect {
                when (it) {
                    ChooseCounselorInstantViewModel.SideEffect.Dismiss -> {
                        dismiss()
                    }
                    is ChooseCounselorInstantViewModel.SideEffect.NavigateToAnimateCounselor -> {
                        // The chosen style is serialized to JSON and passed as the nav argument.
                        // Using childFragmentManager nests the new dialog under this sheet.
                        AnimatedCounselorDialogFragment().apply { arguments = AnimatedCounselorDialogFragmentArgs(it.typedStyle.toJson()).toBundle() }
                            .show(childFragmentManager, "AnimatedCounselorDialogFragment")
                    }
                    ChooseCounselorInstantViewModel.SideEffect.ShowSnackbar -> {
                        // Restarts the five-second window: events at t=0 s and t=3 s leave the
                        // snackbar visible until t=8 s.
                        _showSnackbarJob?.cancel()
                        // Launched in the view lifecycle scope, so the timer is cancelled with the
                        // view and never touches a destroyed binding.
                        _showSnackbarJob = viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                            binding.snackbar.visibility = View.VISIBLE
                            delay(5000L)
                            binding.snackbar.visibility = View.GONE
                            _showSnackbarJob = null
                        }
                    }
                }
            }
        }
    }
}
