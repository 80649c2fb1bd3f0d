/*
 * Shows the question history screen: the view model is bound into the layout for display, and its
 * side-effect stream is turned into navigation, a delete-all confirmation dialog and list
 * scrolling. The binding is created in onCreateView, used by the coroutines started in
 * onViewCreated, and released in onDestroyView. Once per view, after the screen first resumes and
 * the list lays out, the fragment tells the view model whether the list holds more items than are
 * on screen.
 */
package net.melsara.ai.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import net.melsara.R
import net.melsara.ai.util.BottomMarginItemDecoration
import net.melsara.ai.util.dpToPx
import net.melsara.databinding.FragmentQuestionHistoryBinding
import net.melsara.util.popup.DialogAlert2Button

@AndroidEntryPoint(Fragment::class)
class QuestionHistoryFragment: Hilt_QuestionHistoryFragment() {
    val _viewModel by viewModels<QuestionHistoryViewModel>()

    private var _binding: FragmentQuestionHistoryBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; outside that window the non-null
     * assertion throws.
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentQuestionHistoryBinding.inflate(inflater, container, false)
        binding.viewModel = _viewModel
        binding.imgHistoryEmpty = R.drawable.img_history_empty
        // The value passed is whatever dpToPx returns for 108 dp in the current context, truncated
        // to whole pixels.
        binding.recyclerViewItemDecoration = BottomMarginItemDecoration(
            dpToPx(108f, requireContext()).toInt()
        )
        // Ties the layout's observed data to the view lifecycle rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references while the fragment instance itself may stay alive on the back
        // stack.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
        }
        // flowWithLifecycle collects only while the view is at least STARTED. flowOn moves only
        // the upstream work to Default, so the collect block still runs on the main dispatcher and
        // can touch views.
        viewLifecycleOwner.lifecycleScope.launch(coroutineExceptionHandler) {
            _viewModel.container.sideEffectFlow
                .catch { }
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .flowOn(Dispatchers.Default)
                .collect { sideEffect ->
                    when (sideEffect) {
                        QuestionHistoryViewModel.SideEffect.PopBackstack -> {
                            // popBackStack returns false when there is nothing to pop, so the
                            // activity is closed instead.
                            if (!findNavController().popBackStack()) {
                                requireActivity().finish()
                            }
                        }
                        is QuestionHistoryViewModel.SideEffect.NavigateToResponse -> {
                            findNavController().navigate(
                                QuestionHistoryFragmentDirections
                                .actionQuestionHistoryFragmentToCounselResponseFragment(
                                    sideEffect.counselJson, sideEffect.isRequestFollowUpQuestionAvailable
                                )
                            )
                        }
                        QuestionHistoryViewModel.SideEffect.ShowConfirmDialog -> {
                            val title = resources.getString(R.string.title_delete_all)
                            val content = resources.getString(R.string.content_delete_all)
                            val dialog = DialogAlert2Button.newInstance(
                                title, content
                            )
                            // The listener holds a reference to this fragment to act on the user's
                            // choice.
                            dialog.setListener(
                                DeleteAllListener(this@QuestionHistoryFragment)
                            )
                            // The child fragment manager scopes the dialog to this fragment.
                            dialog.show(childFragmentManager, "DialogAlert2Button")
                        }
                        QuestionHistoryViewModel.SideEffect.GoToTop -> {
                            binding.recyclerView.smoothScrollToPosition(0)
                        }
                        QuestionHistoryViewModel.SideEffect.NavigateToRequestCounsel -> {
                            // With inclusive popUpTo, any existing requestCounselFragment entry
                            // and everything above it are removed first, so the new screen
                            // replaces it instead of stacking a second copy.
                            findNavController().navigate(
                                QuestionHistoryFragmentDirections
                                    .actionQuestionHistoryFragmentToRequestCounselFragment(),
                                NavOptions.Builder()
                                    .setPopUpTo(R.id.requestCounselFragment, true)
                                    .build()
                            )
                        }
                    }
                }
        }

        viewLifecycleOwner.lifecycleScope.launch(
            Dispatchers.Default + coroutineExceptionHandler
        ){
            // withResumed waits until the view is RESUMED and runs its block on the main thread,
            // even though this coroutine was launched on Default. The block runs only once.
            viewLifecycleOwner.lifecycle.withResumed {
                // Runs right away if the list is already laid out, otherwise after its next
                // layout.
                binding.recyclerView.doOnLayout {
                    val layoutManager = (binding.recyclerView.layoutManager as? LinearLayoutManager)
                        ?: return@doOnLayout
                    val itemCount = binding.recyclerView.adapter?.itemCount
                        ?: return@doOnLayout
                    // The first visible position is -1 when nothing is shown, so it is clamped to
                    // 0.
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                        .coerceAtLeast(0)
                    // This counts attached children, which can include partly visible rows. For
                    // example, first position 0 with 8 children and 20 items gives 8 < 20, so the
                    // list is scrollable. With 20 items and 20 children it is not.
                    val visibleItemCount = layoutManager.childCount
                    _viewModel.onIsScrollableChange(
                        visibleItemCount + firstVisibleItemPosition < itemCount
                    )
                }
            }
        }
    }
}
