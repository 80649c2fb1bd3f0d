package net.melsara.ai.ui

import androidx.lifecycle.ViewModel
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import net.melsara.ai.data.SystemRepository
import net.melsara.ai.data.model.UserInformation
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.Syntax
import org.orbitmvi.orbit.viewmodel.container

/**
 * AI profile screen model: gender (stored by ordinal in USER_GENDER and read by the prompt
 * builder), age, nickname and job, and the Google account's name, mail and photo.
 */
@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val systemRepository: SystemRepository
) : ViewModel(), ContainerHost<ProfileViewModel.State, ProfileViewModel.SideEffect> {
    enum class Gender { UNKNOWN, MAN, WOMAN }

    data class State(val userInfo: UserInformation = UserInformation())

    sealed class SideEffect {
        object Dismiss : SideEffect()
        object NavigateToChooseJob : SideEffect()
        object SignInGoogle : SideEffect()
        object LogOutGoogle : SideEffect()
        object SaveToast : SideEffect()
    }

    override val container: Container<State, SideEffect> = container(State()) {
        intent { reload() }
        // The job is chosen in ChooseJobDialogFragment, over this screen.
        intent { systemRepository.getUserJob().collect { job -> reduce { state.copy(userInfo = state.userInfo.copy(job = job)) } } }
    }

    fun onClickBack() = intent { postSideEffect(SideEffect.Dismiss) }

    fun onClickGender(gender: Gender) = intent {
        systemRepository.setGender(gender)
        reduce { state.copy(userInfo = state.userInfo.copy(gender = gender.ordinal)) }
        postSideEffect(SideEffect.SaveToast)
    }

    fun onClickAge(age: Int) = intent {
        systemRepository.setUserAge(age)
        reduce { state.copy(userInfo = state.userInfo.copy(age = age)) }
        postSideEffect(SideEffect.SaveToast)
    }

    fun onClickJob() = intent { postSideEffect(SideEffect.NavigateToChooseJob) }

    /** The nickname box's text, debounced by app:textChangesToFlow; an unchanged name is not saved again. */
    fun setOnNicknameText(nickname: String) = intent {
        if (nickname == state.userInfo.nickname) return@intent
        systemRepository.setNickName(nickname)
        reduce { state.copy(userInfo = state.userInfo.copy(nickname = nickname)) }
    }

    fun onClickGoogle() = intent {
        postSideEffect(if (state.userInfo.address.isEmpty()) SideEffect.SignInGoogle else SideEffect.LogOutGoogle)
    }

    /** The sign-in result; a failed or cancelled sign-in changes nothing. */
    fun succesGoogleLogin(task: Task<GoogleSignInAccount>) = intent {
        val account = runCatching { task.result }.getOrNull() ?: return@intent
        systemRepository.setGoogleUserData(account)
        reload()
    }

    fun successGoogleLogout() = intent {
        systemRepository.removeGoogleUserData()
        reload()
    }

    private suspend fun Syntax<State, SideEffect>.reload() {
        val userInfo = systemRepository.getUserInformation()
        reduce { state.copy(userInfo = userInfo) }
    }

    /** The logout was confirmed: the fragment signs out and reports back through successGoogleLogout. */
    fun onClick_LogOut() = successGoogleLogout()
}
