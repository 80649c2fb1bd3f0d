/*
 * Shows a dialog anchored to the bottom of the screen that back press and outside taps cannot
 * cancel. It hands its view model to a data-binding layout. It closes itself when the view model
 * emits a Dismiss side effect. The binding is assigned in onCreateView. Side effects are collected
 * in the view lifecycle scope.
 */
package net.melsara.ai.ui

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch


import net.melsara.R
import net.melsara.databinding.FragmentAnimatedCommentaryCounselorDialogBinding

@AndroidEntryPoint(DialogFragment::class)
class AnimatedCommentaryCounselorDialogFragment : Hilt_AnimatedCommentaryCounselorDialogFragment() {

    private var _binding: FragmentAnimatedCommentaryCounselorDialogBinding? = null
    /**
     * Throws if it is read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    /**
     * viewModels() scopes the view model to this fragment, so it survives configuration changes.
     */
    private val _viewModel: AnimatedCommentaryCounselorViewModel by viewModels()

    override fun getTheme(): Int {
        return R.style.IgnoreSystemPaddingDialog_AnimatedCommentary
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Blocking both kinds of cancellation leaves the Dismiss side effect as the way this
            // code closes the dialog.
            isCancelable = false
            setCanceledOnTouchOutside(false)
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAnimatedCommentaryCounselorDialogBinding.inflate(inflater, container,
            /* attachToParent = */ false)
        binding.viewModel = _viewModel
        // Lets layout expressions observe LiveData through the view lifecycle rather than the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The empty handler swallows any exception from collection, so a failing flow ends
        // collection without crashing.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }
        viewLifecycleOwner.lifecycleScope.launch(coroutineExceptionHandler) {
            // flowWithLifecycle stops collecting below STARTED and restarts when the view returns.
            // flowOn moves only the upstream work to Dispatchers.Default, while collect and
            // dismiss() stay on the lifecycleScope dispatcher.
            _viewModel.container.sideEffectFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .flowOn(Dispatchers.Default)
                .collect { sideEffect ->
                when (sideEffect) {
                    // Any other side effect is ignored here.
                    AnimatedCommentaryCounselorViewModel.SideEffect.Dismiss -> dismiss()
                    else -> {}
                }
            }
        }
    }
}
