/*
 * Shows a counselor reselection dialog bound to ReselectCounselorViewModel through data binding,
 * and turns the view model's side effects into navigation. onCreateDialog clears the window
 * background, and onCreateView inflates the binding and attaches the view model. onViewCreated
 * widens the window and collects sideEffectFlow while the view lifecycle is active.
 * NavigateToResponse opens the counsel response screen with the returned counselJson, and Dismiss
 * pops this dialog off the back stack. onDestroyView drops the binding, so the binding is only
 * usable between onCreateView and onDestroyView.
 */
package net.melsara.ai.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import net.melsara.R
import net.melsara.ai.AiCounselActivity
import net.melsara.databinding.FragmentReselectCounselorDialogBinding

/**
 * カウンセラーを選び直して再回答を実行する画面
 */
@AndroidEntryPoint(DialogFragment::class)
class ReselectCounselorDialogFragment: Hilt_ReselectCounselorDialogFragment() {
    /**
     * バインディング
     */
    private var _binding:FragmentReselectCounselorDialogBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, because
     * _binding is null then.
     */
    val binding get() = _binding!!

    /**
     * ViewModel
     */
    private val _viewModel: ReselectCounselorViewModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // ダイアログの余分な背景を除去する。
        val dialog = super.onCreateDialog(savedInstanceState)
        // With a transparent window background, only the layout's own drawn shape is visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the returned root is attached by the fragment itself.
        _binding = FragmentReselectCounselorDialogBinding.inflate(inflater, container, false)
        binding.apply {
            // DataBinding設定
            viewModel = _viewModel
            // Tying bindings to the view lifecycle stops layout updates once the view is
            // destroyed, even if the fragment lives on.
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Full screen width, height fitted to the content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // コルーチン内の例外を握りつぶす
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

        // The handler swallows any exception that escapes the collection, so a failure ends
        // collecting quietly instead of crashing.
        viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
            // flowWithLifecycle suspends collection when the view drops below STARTED and resumes
            // it on return. The empty catch ends the flow silently on an upstream error.
            _viewModel.container.sideEffectFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .catch { }
                .flowOn(Dispatchers.Main)
                .collect {
                    when (it) {
                        is ReselectCounselorViewModel.SideEffect.NavigateToResponse -> {
                            val navController = findNavController()
                            val activity = requireActivity() as AiCounselActivity
                            // カウンセリング回答画面に遷移（回答CounselJsonを渡して）
                            runCatching {
                                // runCatching discards navigation errors, such as an action that
                                // is not valid from the current destination. popUpTo with
                                // inclusive true removes the existing counselResponseFragment and
                                // everything above it, including this dialog, so the new response
                                // replaces the old one instead of stacking on it.
                                navController.navigate(
                                    ReselectCounselorDialogFragmentDirections
                                        .actionReselectCounselorDialogFragmentToCounselResponseFragment(
                                        it.counselJson,
                                    ),
                                    NavOptions.Builder().setPopUpTo(R.id.counselResponseFragment, true).build()
                                )
                            }
                        }
                        // Popping the back stack closes this dialog destination without a result.
                        ReselectCounselorViewModel.SideEffect.Dismiss -> {
                            findNavController().popBackStack()
                        }
                        else -> { }
                    }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the view is gone here, so the binding is released while the fragment instance may
        // be reused.
        _binding = null
    }
}
