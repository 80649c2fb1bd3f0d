/*
 * Shows a counsellor introduction in a dialog bound to AnimatedCounselorViewModel. The Lottie
 * view's end callback is forwarded to the view model. The fragment dismisses itself whenever the
 * view model posts Dismiss.
 */
package net.melsara.ai.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import net.melsara.R
import net.melsara.databinding.FragmentAnimatedCounselorDialogBinding

/** The chosen counsellor's introduction: its animation plays once, then the dialog closes. */
class AnimatedCounselorDialogFragment : DialogFragment() {
    private val viewModel: AnimatedCounselorViewModel by viewModels()

    override fun getTheme(): Int = R.style.IgnoreSystemPaddingDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentAnimatedCounselorDialogBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        // Lets data-binding expressions in the layout observe observable values for as long as the
        // view's lifecycle allows.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.lottie.addAnimatorListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) = viewModel.onAnimationEnd()
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty exception handler swallows any failure from this collection, so it cannot
        // crash the app.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // flowWithLifecycle stops collecting below STARTED and restarts when the view is
            // started again.
            viewModel.container.sideEffectFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle).collect {
                // dismissAllowingStateLoss closes the dialog without throwing even after the
                // fragment's state has been saved.
                if (it == AnimatedCounselorViewModel.SideEffect.Dismiss) dismissAllowingStateLoss()
            }
        }
    }
}
