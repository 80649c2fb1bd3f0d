/*
 * A bottom-sheet dialog binds a counselor-choice view model into a data-bound layout and turns the
 * view model's side effects into navigation. onCreateView inflates the binding and gives it the
 * view model, a list decoration, a drawable id and the view's lifecycle owner. onDestroyView
 * clears that binding. onViewCreated collects side effects while the view is visible and maps each
 * of the three effects to a back-stack pop or a navigation action.
 */
package net.melsara.ai.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

import lib.page.core.util.UiUtil

import net.melsara.R
import net.melsara.ai.util.BottomMarginItemDecoration
import net.melsara.databinding.FragmentChooseCounselorDialogBinding

@AndroidEntryPoint(BottomSheetDialogFragment::class)
class ChooseCounselorDialogFragment : Hilt_ChooseCounselorDialogFragment() {
    /**
     * Applies the bottom-sheet dialog style to this dialog's window.
     */
    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    private val _viewModel: ChooseCounselorViewModel by viewModels()

    /**
     * Holds a value only while the view exists, so reading binding before onCreateView or after
     * onDestroyView throws.
     */
    private var _binding: FragmentChooseCounselorDialogBinding? = null

    /**
     * Non-null between [onCreateView] and [onDestroyView].
     */
    val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false leaves adding the root to the container to the fragment machinery, not the
        // inflater.
        _binding = FragmentChooseCounselorDialogBinding.inflate(inflater, container, false)
        binding.viewModel = _viewModel
        // The decoration's bottom margin comes from UiUtil.getPixel applied to 40.
        binding.recyclerViewItemDecoration = BottomMarginItemDecoration(UiUtil.getPixel(40))
        binding.touchBoxDrawableId = R.drawable.touch_box
        // Uses the view's lifecycle, not the fragment's, so observed bindings stop updating once
        // the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the reference keeps the destroyed view hierarchy from being retained by this
        // fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception thrown while collecting goes to an empty handler, so it ends this
        // coroutine without crashing the app.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // flowWithLifecycle collects only while the view lifecycle is at least STARTED and
            // restarts collection when it returns there.
            _viewModel.container.sideEffectFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .flowOn(Dispatchers.Main)
                .collect { sideEffect ->
                    when (sideEffect) {
                        // Removes this dialog from the back stack.
                        ChooseCounselorViewModel.SideEffect.Dismiss -> {
                            findNavController().popBackStack()
                        }
                        is ChooseCounselorViewModel.SideEffect.NavigateToAnimateCounselor -> {
                            val action =
                                ChooseCounselorDialogFragmentDirections
                                    .actionChooseCounselorDialogFragmentToAnimatedCounselorDialogFragment(
                                        typedStyleJson = sideEffect.typedStyleJson
                                    )
                            // The pop-up target is this dialog, inclusive, so Back from the
                            // animated dialog skips the chooser.
                            val navOptions = NavOptions.Builder()
                                .setPopUpTo(R.id.chooseCounselorDialogFragment, true)
                                .build()
                            findNavController().navigate(action, navOptions)
                        }
                        // Opens the commentary counselor dialog with no pop-up option, so this
                        // dialog stays beneath it.
                        ChooseCounselorViewModel.SideEffect.ShowSnackbar -> {
                            val action =
                                ChooseCounselorDialogFragmentDirections
                                    .actionChooseCounselorDialogFragmentToAnimatedCommentaryCounselorDialogFragment()
                            findNavController().navigate(action)
                        }
                    }
                }
        }
    }
}
