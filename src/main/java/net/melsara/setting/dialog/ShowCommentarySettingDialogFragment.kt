/*
 * Shows the commentary setting as a Hilt dialog fragment with a view model scoped to the fragment.
 * The data-binding layout receives the view model, so its state and any bound handlers are reached
 * through it. The fragment itself only collects side effects and closes when DismissEffect
 * arrives. The binding exists only between onCreateView and onDestroyView.
 */
package net.melsara.setting.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import net.melsara.R
import net.melsara.databinding.FragmentShowCommentarySettingDialogBinding

@AndroidEntryPoint(DialogFragment::class)
class ShowCommentarySettingDialogFragment : Hilt_ShowCommentarySettingDialogFragment() {

    private var _binding: FragmentShowCommentarySettingDialogBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView.
     */
    private val binding: FragmentShowCommentarySettingDialogBinding get() = _binding!!

    private val _viewModel: ShowCommentarySettingViewModel by viewModels()

    override fun getTheme() = R.style.IgnoreSystemPaddingDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentShowCommentarySettingDialogBinding.inflate(layoutInflater, container, false).also {
            it.viewModel = _viewModel
            // The view lifecycle ties binding observation to the view, which can be destroyed
            // while the fragment lives on.
            it.lifecycleOwner = viewLifecycleOwner
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view hierarchy, because the fragment can outlive its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The empty handler swallows any error from collection, which ends collection without a
        // crash.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            _viewModel.container.sideEffectFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect {
                    when (it) {
                        ShowCommentarySettingViewModel.Effect.DismissEffect -> {
                            dismiss()
                        }
                        else -> {}
                    }
                }
        }
    }
}
