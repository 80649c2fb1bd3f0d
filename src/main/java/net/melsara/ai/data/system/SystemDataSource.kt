/*
 * Keeps app settings and the user's profile in SharedPreferences, and puts text on the system
 * clipboard. Readers that watch a value return a callbackFlow, which emits the stored value and
 * then each change reported by a preference listener. Writers switch to Dispatchers.IO and write
 * with commit(). The preferences are fetched through the tq2 wrapper at the start of each call, so
 * storage is only touched once a method runs. Some writers return a Result from runCatching, while
 * the rest let exceptions reach the caller.
 */
package net.melsara.ai.data.system

import android.content.ClipData
import android.content.ClipboardManager
import android.content.SharedPreferences
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import dagger.Lazy as tq2
import net.melsara.ai.AiCounselActivity
import net.melsara.ai.data.model.UserInformation
import net.melsara.ai.ui.ProfileViewModel

class SystemDataSource constructor(
    private val sharedPreferences: tq2<SharedPreferences>,
    private val clipboardManager: ClipboardManager?,
) {
    /**
     * Preference keys used only inside this class; changing a key string orphans values already
     * saved under the old key.
     */
    private val _selectedStyle = "AI_SELECTED_STYLE"
    private val _showAiCounsel = "SHOW_AI_COUNSEL"
    private val _showCommentaryButton = "SHOW_COMMENTARY_BUTTON"

    /**
     * These profile keys are public, so other code can read or watch the same entries by name.
     */
    val _userGender = "USER_GENDER"
    val _userAge = "USER_AGE"
    val _userJob = "USER_JOB"
    val _userNickname = "USER_NICKNAME"
    val _userAddress = "USER_ADDRESS"
    val _userName = "USER_NAME"
    val _userPhotoUrl = "USER_PHOTO_URL"
    val _isCheckedShareMyQuestion = "USER_SHARE"

    private val _currentLottieIdx = "CURRENT_LOTTIE_IDX"

    /**
     * With a null clipboardManager nothing is copied and the result is still a success; an
     * exception from the clipboard comes back as a failure instead of being thrown.
     */
    suspend fun addToClipboard(label: String?, text: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching<Unit> {
                clipboardManager?.setPrimaryClip(ClipData.newPlainText(label, text))
            }
        }

    /**
     * Emits 1 when no style has been saved. The empty catch swallows upstream errors, so on
     * failure the flow just completes and collectors see no exception.
     */
    fun getSelectedStyle(): Flow<Int> =
        callbackFlow {
            val preferences = sharedPreferences.get()
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                    if (key != null && key == _selectedStyle) {
                        trySend(preferences.getInt(key, 1))
                    }
                }
            // The listener is registered before the first read, so a write made between the two
            // still reaches the collector. SharedPreferences keeps only weak references to
            // listeners; the awaitClose block's reference keeps this one alive while the flow is
            // collected.
            preferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(preferences.getInt(_selectedStyle, 1))
            // Runs when the collector cancels or the channel closes, so the listener does not
            // outlive the flow.
            awaitClose {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.catch {
        }.flowOn(Dispatchers.IO)

    suspend fun setSelectedStyle(selectedStyle: Int): Unit =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()
            val editor = preferences.edit()

            // commit() blocks until the write is done, which is why this runs on IO; its Boolean
            // result is dropped.
            editor.putInt(_selectedStyle, selectedStyle).commit()
        }

    /**
     * Works like getSelectedStyle, but for a Boolean that is true when unset.
     */
    fun getShowAiCounsel(): Flow<Boolean> =
        callbackFlow {
            val preferences = sharedPreferences.get()
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                    if (key != null && key == _showAiCounsel) {
                        trySend(preferences.getBoolean(key, true))
                    }
                }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(preferences.getBoolean(_showAiCounsel, true))
            awaitClose {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.catch {
        }.flowOn(Dispatchers.IO)

    /**
     * Returns a failure if fetching the preferences or committing throws.
     */
    suspend fun setShowAiCounsel(showAiCounsel: Boolean): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching<Unit> {
                val preferences = sharedPreferences.get()
                val editor = preferences.edit()

                editor.putBoolean(_showAiCounsel, showAiCounsel).commit()
            }
        }

    /**
     * Same pattern as getShowAiCounsel, with true as the default.
     */
    fun getShowCommentaryButton(): Flow<Boolean> =
        callbackFlow {
            val preferences = sharedPreferences.get()
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                    if (key != null && key == _showCommentaryButton) {
                        trySend(preferences.getBoolean(key, true))
                    }
                }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(preferences.getBoolean(_showCommentaryButton, true))
            awaitClose {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.catch {
        }.flowOn(Dispatchers.IO)

    /**
     * Despite the parameter name, the value is written under the commentary button key.
     */
    suspend fun setShowCommentaryButton(showAiCounsel: Boolean): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching<Unit> {
                val preferences = sharedPreferences.get()
                val editor = preferences.edit()

                editor.putBoolean(_showCommentaryButton, showAiCounsel).commit()
            }
        }


    /**
     * Stores the enum ordinal, so reordering ProfileViewModel.Gender changes what values already
     * saved mean.
     */
    suspend fun setGender(gender: ProfileViewModel.Gender): Unit =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()
            val editor = preferences.edit()

            editor.putInt(_userGender, gender.ordinal).commit()
        }

    suspend fun setUserAge(age: Int): Unit =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()
            val editor = preferences.edit()

            editor.putInt(_userAge, age).commit()
        }

    suspend fun setUserJob(job: String): Unit =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()
            val editor = preferences.edit()

            editor.putString(_userJob, job).commit()
        }

    /**
     * Returns "" when no job has been saved.
     */
    suspend fun getJob() =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()

            return@withContext preferences.getString(_userJob, "")!!
        }

    suspend fun setNickName(nickname: String): Unit =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()
            val editor = preferences.edit()

            editor.putString(_userNickname, nickname).commit()
        }


    /**
     * Null account fields are stored as "". Each commit() writes only the edits made since the
     * previous commit, so this makes three separate writes and three listener events.
     */
    suspend fun setGoogleUserData(account: GoogleSignInAccount): Unit =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()
            val editor = preferences.edit()

            editor.putString(_userAddress, account.email ?: "").commit()
            editor.putString(_userName, account.displayName ?: "").commit()
            editor.putString(_userPhotoUrl, account.photoUrl?.toString() ?: "").commit()
        }

    /**
     * Builds a one-time snapshot: gender comes back as an ordinal with UNKNOWN's ordinal as the
     * default, age defaults to 0, and missing strings become "".
     */
    suspend fun getUserInformation(): UserInformation =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()

            val gender =
                preferences.getInt(
                    _userGender,
                    ProfileViewModel.Gender.UNKNOWN.ordinal,
                )
            val age = preferences.getInt(_userAge, 0)
            val job = preferences.getString(_userJob, "")!!
            val nickName = preferences.getString(_userNickname, "")!!
            val address = preferences.getString(_userAddress, "")!!
            val name = preferences.getString(_userName, "")!!
            val photoUrl = preferences.getString(_userPhotoUrl, "")!!

            return@withContext UserInformation(
                gender = gender,
                age = age,
                job = job,
                nickname = nickName,
                address = address,
                name = name,
                profilePhotoUrl = photoUrl,
            )
        }

    /**
     * The first emission can be null when no URL has been saved, but later changes that read back
     * as null are skipped. After removeGoogleUserData, the flow emits "" rather than null, because
     * that method writes an empty string.
     */
    fun getUserProfileUrl(): Flow<String?> =
        callbackFlow {
            val preferences = sharedPreferences.get()
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                    if (key != null && key == _userPhotoUrl) {
                        preferences.getString(key, null)?.let { trySend(it) }
                    }
                }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(preferences.getString(_userPhotoUrl, null))
            awaitClose {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.catch {
        }.flowOn(Dispatchers.IO)

    /**
     * Unlike the other watchers, this sends nothing at start and emits only when the job is
     * written later; getJob reads the current value.
     */
    fun getUserJob(): Flow<String> =
        callbackFlow {
            val preferences = sharedPreferences.get()
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                    if (key != null && key == _userJob) {
                        preferences.getString(key, "")?.let { trySend(it) }
                    }
                }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            awaitClose {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.catch {
        }.flowOn(Dispatchers.IO)

    /**
     * Blanks the three Google fields instead of removing them, so readers see "" rather than their
     * defaults; it also commits three times.
     */
    suspend fun removeGoogleUserData(): Unit =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()
            val editor = preferences.edit()
            editor.putString(_userAddress, "").commit()
            editor.putString(_userName, "").commit()
            editor.putString(_userPhotoUrl, "").commit()
        }


    /**
     * Defaults to true, so sharing counts as checked until the user turns it off.
     */
    fun getCheckedSharedQuestion(): Flow<Boolean> =
        callbackFlow {
            val preferences = sharedPreferences.get()
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { preferences, key ->
                    if (key != null && key == _isCheckedShareMyQuestion) {
                        trySend(preferences.getBoolean(key, true))
                    }
                }
            preferences.registerOnSharedPreferenceChangeListener(listener)
            trySend(preferences.getBoolean(_isCheckedShareMyQuestion, true))
            awaitClose {
                preferences.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }.catch {
        }.flowOn(Dispatchers.IO)

    /**
     * Writes the value that getCheckedSharedQuestion collectors receive through its listener.
     */
    suspend fun setCheckedSharedQuestion(isShared: Boolean): Unit =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()
            val editor = preferences.edit()
            editor.putBoolean(_isCheckedShareMyQuestion, isShared).commit()
        }

    // Returns whether the guide bubble was already shown, and marks it as shown.
    suspend fun getCheckShowGuide() =
        withContext(Dispatchers.IO) {
            // On the first call the flag is missing, so false is returned and true is written;
            // every later call returns true. The key is a constant shared with AiCounselActivity.
            val preferences = sharedPreferences.get()

            val isShow = preferences.getBoolean(AiCounselActivity.IS_SHOW_AI_GUIDE_BUBBLE, false)
            if (!isShow) {
                preferences.edit().putBoolean(AiCounselActivity.IS_SHOW_AI_GUIDE_BUBBLE, true).commit()
            }
            return@withContext isShow
        }

    /**
     * Returns 0 when no index has been saved.
     */
    suspend fun getCurrentCoverLottieIdx() =
        withContext(Dispatchers.IO) {
            val preferences = sharedPreferences.get()

            return@withContext preferences.getInt(_currentLottieIdx, 0)
        }

    /**
     * A throw while writing comes back as a failure; the Boolean from commit() is not checked.
     */
    suspend fun setCurrentCoverLottieIdx(idx: Int): Result<Unit> =
        withContext(Dispatchers.IO) {
            runCatching<Unit> {
                val preferences = sharedPreferences.get()
                preferences.edit().putInt(_currentLottieIdx, idx).commit()
            }
        }
}
