/*
 * Shows a cover screen bound to CoverContentViewModel and removes itself when the view model posts
 * a dismiss side effect or the cover is switched off. onCreateView inflates the binding and hands
 * it the view model; onViewCreated then starts collecting side effects through StateCollector and
 * tints the text and the setting icon. On exit, a fade-out runs and only when it ends is
 * MainActivity told to leave cover mode. The onDismiss callback is invoked before each
 * self-removal.
 */
package net.melsara.main

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.CreationExtras
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import lib.page.core.CoroutineErrorHandler
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import net.melsara.R
import net.melsara.ThemeColors
import net.melsara.databinding.FragmentCoverContentBinding

@AndroidEntryPoint(Fragment::class)
class CoverContentFragment : Hilt_CoverContentFragment() {

    companion object {

        const val TAG: String = "CoverContentFragment"

    }

    var onDismiss: (() -> Unit)? = null

    private var _binding: FragmentCoverContentBinding? = null
    /**
     * Throws between onDestroyView and the next onCreateView, because _binding is null then.
     */
    private val binding get() = _binding!!

    /**
     * The owner is the fragment itself, so the view model is scoped to this fragment and created
     * with the fragment's default factory and extras.
     */
    private val owner: ViewModelStoreOwner by lazy(LazyThreadSafetyMode.NONE) { this }
    private val viewModel: CoverContentViewModel by createViewModelLazy(
        CoverContentViewModel::class,
        { owner.viewModelStore },
        {
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
                ?: CreationExtras.Empty
        },
        {
            (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                ?: defaultViewModelProviderFactory
        }
    )

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (enter) {

        } else {
            // The exit uses fade_out whatever nextAnim is.
            val anim = AnimationUtils.loadAnimation(context, R.anim.fade_out)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                // Cover mode is switched off only after the fade finishes. A missing "isFirst"
                // argument counts as true.
                override fun onAnimationEnd(animation: Animation?) {
                    (activity as MainActivity).setCoverMode(false, arguments?.getBoolean("isFirst") ?: true)
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
            return anim
        }

        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCoverContentBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch(
            CoroutineErrorHandler()
        ) {
            // flowWithLifecycle pauses collection below STARTED and restarts it above, so dismiss
            // and dialog actions are handled only while the view is visible.
            viewModel.container.sideEffectFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect(StateCollector(this@CoverContentFragment))
        }

        setColorTheme()
    }

    fun setColorTheme() {
        try {
            CLog.d("GHLEE_1008", "setColorTheme")

            val theme = ThemeColors.themeIdx
            // The same background theme color is used for both texts and the setting icon.
            val color = ThemeColors.getBgThemeColor(requireContext())
            binding.btnSetting.setTextColor(color)
            binding.textDes.setTextColor(color)

            //setting
            val settingdrawable = binding.btnSetting.compoundDrawablesRelative[2]
            // Slot 2 of the relative drawables is the end icon. SRC_IN recolors its shape, and the
            // other three slots are passed back unchanged.
            if (settingdrawable != null) {
                settingdrawable.setTint(color)
                settingdrawable.setTintMode(PorterDuff.Mode.SRC_IN)
                binding.btnSetting.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    binding.btnSetting.compoundDrawablesRelative[0],
                    binding.btnSetting.compoundDrawablesRelative[1],
                    settingdrawable,
                    binding.btnSetting.compoundDrawablesRelative[3]
                )
            }
        } catch (e: Exception) {

        }
    }

    fun setCoverSetting(isOn: Boolean) {
        // The event name carries the inverse: isOn true logs "cover_enable_false".
        EventLogger.sendEventLog("cover_enable_${!isOn}")
        // StateCollector passes the negation of the dialog result, so true means the cover was
        // turned off. commitNowAllowingStateLoss removes the fragment at once, even after state is
        // saved.
        if (isOn) {
            onDismiss?.invoke()
            activity?.supportFragmentManager?.beginTransaction()?.remove(this)
                ?.commitNowAllowingStateLoss()

        }
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setDismissListner(onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
    }

}
