/*
 * Shows a profile screen bound to ProfileViewModel, turns the view model's one-off side effects
 * into navigation, Google sign-in and sign-out, a logout dialog and a toast, and mirrors its state
 * as one highlighted age button. Sign-in goes from the SignInGoogle side effect through the
 * client's sign-in intent to getResult, which hands the result task to the view model. Sign-out
 * runs through signOut and reports back to the view model only on success. The binding lives only
 * between onCreateView and onDestroyView. While the view exists, the window's soft input mode is
 * adjust-nothing.
 */
package net.melsara.ai.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import lib.page.core.AdLoadTracker
import lib.page.core.util.CLog
import lib.page.core.util.ToastUtil2
import net.melsara.R
import net.melsara.ai.ui.ProfileViewModel.SideEffect
import net.melsara.databinding.FragmentProfileBinding
import net.melsara.util.popup.DialogAlert2Button

@AndroidEntryPoint(Fragment::class)
class ProfileFragment : Hilt_ProfileFragment() {

    private var _binding: FragmentProfileBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; every reader here runs while the
     * view exists.
     */
    private val binding get() = _binding!!

    private val _viewModel: ProfileViewModel by viewModels()

    /**
     * Lazy, so requireActivity() runs only on first use, once the fragment is attached; the
     * options request the email and an ID token for the configured web client id.
     */
    private val googleSignInClient: GoogleSignInClient by lazy {
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(AdLoadTracker.webClientId)
            .build()

        GoogleSignIn.getClient(requireActivity(), googleSignInOptions)
    }

    /**
     * Registered as a field initializer, since the Activity Result API needs registration before
     * the fragment starts. The intent data is passed on whatever the result code is, and the view
     * model receives the parsed task.
     */
    val getResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        CLog.d("DEV_0829", "getResult")
        _viewModel.succesGoogleLogin(GoogleSignIn.getSignedInAccountFromIntent(result.data))
    }

    /**
     * Only a successful task reaches the view model; a failed sign-out produces no callback.
     */
    fun signOut() {
        googleSignInClient.signOut()
            .addOnCompleteListener(
                OnCompleteListener<Void?> { task ->
                    if (task.isSuccessful) {
                        _viewModel.successGoogleLogout()
                    }
                })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Keeps the window from resizing or panning for the keyboard while this screen is shown;
        // onDestroyView switches it to resize mode.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        _binding = FragmentProfileBinding.inflate(inflater, container, false)
        binding.viewModel = _viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Releases the destroyed view hierarchy; any binding access after this throws.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The empty handler swallows any exception, which ends this collector without notice.
        // flowWithLifecycle pauses collection below STARTED and restarts it on the next start.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            _viewModel.container.sideEffectFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect { sideEffect ->
                    when (sideEffect) {
                        SideEffect.Dismiss -> {
                            // popBackStack returns false when there is nothing to pop, such as
                            // when this is the start destination, so the host activity is finished
                            // instead.
                            if (findNavController().popBackStack().not()) {
                                requireActivity().finish()
                            }
                        }

                        SideEffect.NavigateToChooseJob -> {
                            findNavController().navigate(ProfileFragmentDirections.actionProfileFragmentToChooseJobDialogFragment())
                        }

                        SideEffect.SignInGoogle -> {
                            // The outcome arrives in the getResult callback.
                            getResult.launch(googleSignInClient.signInIntent)
                        }

                        SideEffect.LogOutGoogle -> {
                            CLog.e("DEV", "logout")
                            // Shown through childFragmentManager, so the dialog is tied to this
                            // fragment.
                            DialogAlert2Button.newInstance(resources.getString(R.string.ai_logout), resources.getString(R.string.title_ai_profile_logout)).apply {
                                setListener(object : DialogAlert2Button.Listener {
                                    override fun clickRight() {
                                        // Only the right button signs out; signOut() then tells the
                                        // view model. The left button just dismisses.
                                        signOut()
                                    }

                                    override fun clickLeft() {

                                    }

                                })
                            }.show(childFragmentManager, "alertDialog")
                        }

                        SideEffect.SaveToast -> {
                            ToastUtil2.messageTop(resources.getString(R.string.my_delivery_edit_save_toast),
                                Toast.LENGTH_SHORT)
                        }
                    }
                }
        }
        // Every emitted state reapplies the age selection, so the buttons follow the latest
        // userInfo.age.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            _viewModel.container.stateFlow.flowWithLifecycle(viewLifecycleOwner.lifecycle)
                .collect { state ->
                    setSelected(state.userInfo.age)
                }
        }
    }

    /**
     * Clears all eight age buttons so that setSelected leaves at most one selected.
     */
    fun resetAll() {
        binding.btnAge10.isSelected = false
        binding.btnAge20.isSelected = false
        binding.btnAge30.isSelected = false
        binding.btnAge40.isSelected = false
        binding.btnAge50.isSelected = false
        binding.btnAge60.isSelected = false
        binding.btnAge70.isSelected = false
        binding.btnAge80.isSelected = false
    }

    /**
     * Example: age 30 clears all, then raises btnAge30 above its siblings in drawing order and
     * selects it. Any other value, such as 0 or 35, leaves every button unselected.
     */
    fun setSelected(age: Int) {
        resetAll()
        if(age == 10) {
            binding.btnAge10.bringToFront()
            binding.btnAge10.isSelected = true
        } else if(age == 20) {
            binding.btnAge20.bringToFront()
            binding.btnAge20.isSelected = true
        } else if(age == 30) {
            binding.btnAge30.bringToFront()
            binding.btnAge30.isSelected = true
        } else if(age == 40) {
            binding.btnAge40.bringToFront()
            binding.btnAge40.isSelected = true
        } else if(age == 50) {
            binding.btnAge50.bringToFront()
            binding.btnAge50.isSelected = true
        } else if(age == 60) {
            binding.btnAge60.bringToFront()
            binding.btnAge60.isSelected = true
        } else if(age == 70) {
            binding.btnAge70.bringToFront()
            binding.btnAge70.isSelected = true
        } else if(age == 80) {
            binding.btnAge80.bringToFront()
            binding.btnAge80.isSelected = true
        }
    }
}
