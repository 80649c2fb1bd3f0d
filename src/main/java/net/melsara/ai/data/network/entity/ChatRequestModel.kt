/*
 * Builds request bodies for a streamed chat model from prompt text kept in Firebase Remote Config.
 * Both builders first load a FirebasePromptModel through getRcPromptModel. getUserProfilePrompt
 * then turns the user's profile and style code into an optional user message. The question, that
 * profile message and a system prompt are appended in that order, and the model name is chosen by
 * style code.
 */
package net.melsara.ai.data.network.entity

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import lib.page.core.AppContextHolder
import lib.page.core.util.CLog
import net.melsara.R
import net.melsara.ai.data.FirebasePromptModel
import net.melsara.ai.data.model.UserInformation
import net.melsara.ai.ui.ProfileViewModel

/**
 * Field names match the request's wire names. Both builders set only model and messages, so stream
 * stays true for every request they build.
 */
data class ChatRequestModel(
    val model: String = "gpt-3.5-turbo-0125",
    var messages: List<MessageModel>,
    var temperature: Double = 1.0,
    var max_tokens: Int = 5000,
    var top_p : Int = 1,
    var frequency_penalty : Int = 0,
    var presence_penalty : Int = 0,
    var stream: Boolean = true
) {
    companion object {

        suspend fun getCounselPrompt(
            question: String,
            userInformation: UserInformation?,
            styleCode: Int,
            lastDatas: List<MessageModel>
        ): ChatRequestModel {
            val firebasePrompt = getRcPromptModel()
            val userProfilePrompt = getUserProfilePrompt(userInformation, styleCode, firebasePrompt)
            // Earlier turns come first, then the new question, the optional profile message and
            // last the counsel system prompt, so two past messages give a list of four or five.
            var messages =
                if (userProfilePrompt != null) {
                    arrayListOf<MessageModel>().apply {
                        addAll(lastDatas)
                        add(MessageModel("user", question))
                        add(userProfilePrompt)
                        add(MessageModel("system", firebasePrompt.counselPrompt))
                    }
                } else {
                    arrayListOf<MessageModel>().apply {
                        addAll(lastDatas)
                        add(MessageModel("user", question))
                        add(MessageModel("system", firebasePrompt.counselPrompt))
                    }
                }
            // Codes without their own entry, such as 0 or 7, fall back to styleModelCode1, so
            // counsel never uses styleModelCode7.
            val modelCode = when (styleCode) {
                2 -> firebasePrompt.styleModelCode2
                3 -> firebasePrompt.styleModelCode3
                4 -> firebasePrompt.styleModelCode4
                5 -> firebasePrompt.styleModelCode5
                6 -> firebasePrompt.styleModelCode6
                8 -> firebasePrompt.styleModelCode8
                else -> firebasePrompt.styleModelCode1
            }

            return ChatRequestModel(modelCode, messages)
        }

        /**
         * No history is sent, and the model is always styleModelCode7. isAffirmation only picks
         * the closing system prompt.
         */
        suspend fun getInterpretPrompt(
            question: String,
            userInformation: UserInformation?,
            styleCode: Int,
            isAffirmation: Boolean
        ): ChatRequestModel {
            val firebasePrompt = getRcPromptModel()
            val userProfilePrompt = getUserProfilePrompt(userInformation, styleCode, firebasePrompt)

            val messages =
                if (userProfilePrompt != null) {
                    listOf(
                        MessageModel("user", question),
                        userProfilePrompt,
                        MessageModel(
                            "system",
                            if (isAffirmation) firebasePrompt.affirmationPrompt else firebasePrompt.quotePrompt
                        )
                    )
                } else {
                    listOf(
                        MessageModel("user", question),
                        MessageModel(
                            "system",
                            if (isAffirmation) firebasePrompt.affirmationPrompt else firebasePrompt.quotePrompt
                        )
                    )
                }
            return ChatRequestModel(firebasePrompt.styleModelCode7, messages)
        }

        /**
         * Any exception in the block, including the require below, is caught and turns into a
         * default FirebasePromptModel() instead of reaching the caller.
         */
        suspend fun getRcPromptModel(): FirebasePromptModel {
            return runCatching {
                val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

                val configSettings = FirebaseRemoteConfigSettings.Builder().build()
                firebaseRemoteConfig.setConfigSettingsAsync(configSettings)

                firebaseRemoteConfig.fetchAndActivate()

                // The config key is suffixed with the last segment of the package name
                val params = AppContextHolder.appContext.packageName.split(".").last()
                // A package name of a.b.c gives the key gpt_prompt_c.
                val key = "gpt_prompt_$params"
                val jsonString = firebaseRemoteConfig.getString(key)
                // An empty value throws here, and runCatching turns that into the default model.
                require(jsonString.isNotEmpty()) { "Firebase Remote Config returned an empty or null string for $key" }
                Gson().fromJson(jsonString, FirebasePromptModel::class.java)
            }.also { promptConfig ->
                CLog.e("GETE", "promptConfig = $promptConfig")
            }.getOrDefault(FirebasePromptModel())
        }

        /**
         * Returns null only when styleCode is 7 and no profile field was added. Otherwise the text
         * is labelled fields followed by a style line.
         */
        fun getUserProfilePrompt(
            userInformation: UserInformation?,
            styleCode: Int,
            firebasePromptModel: FirebasePromptModel
        ): MessageModel? {
            var msgString: String = ""
            val stringBuilder = StringBuilder("")
            // A null userInformation skips every profile field, and each field is added only when
            // set.
            userInformation?.also { userInformation ->
                var genderCheck = when (userInformation.gender) {
                    // Gender is matched by enum ordinal, and any other value adds nothing.
                    ProfileViewModel.Gender.MAN.ordinal -> "Gender:${AppContextHolder.appContext.getString(R.string.title_ai_profile_men)},"
                    ProfileViewModel.Gender.WOMAN.ordinal -> "Gender:${AppContextHolder.appContext.getString(R.string.title_ai_profile_girl)},"
                    else -> ""
                }
                stringBuilder.append(genderCheck)
                // A job equal to the localized not-chosen label counts as unset, as does age 0
                // below.
                userInformation.job.takeIf { it.isNotEmpty() && AppContextHolder.appContext.getString(
                    R.string.job_not_choice)  != it }?.also {
                    stringBuilder.append("Job:${it},")
                }
                userInformation.age.takeIf { it != 0 }?.also {
                    stringBuilder.append("Age:${it},")
                }
                userInformation.nickname.takeIf { it.isNotEmpty() }?.also {
                    // Name has no trailing comma, so age 30 with a nickname and style 2 gives
                    // Age:30,Name:<nickname>Style : 2 - <prompt>.
                    stringBuilder.append("Name:${it}")
                }
            }

            // Unlisted codes use styleCounselPrompt1, but the prompt chosen for code 7 is
            // discarded below.
            val stylePrompt = when (styleCode) {
                2 -> firebasePromptModel.styleCounselPrompt2
                3 -> firebasePromptModel.styleCounselPrompt3
                4 -> firebasePromptModel.styleCounselPrompt4
                5 -> firebasePromptModel.styleCounselPrompt5
                6 -> firebasePromptModel.styleCounselPrompt6
                8 -> firebasePromptModel.styleCounselPrompt8
                else -> firebasePromptModel.styleCounselPrompt1
            }

            // Style 7 adds no style line, so a request with no profile fields gets no profile
            // message.
            if(styleCode != 7) {
                stringBuilder.append("Style : $styleCode - $stylePrompt")
            }

            if(stringBuilder.isEmpty()) {
                return null
            } else {
                msgString = stringBuilder.toString()
                // The profile goes out with the user role, right after the question in both
                // builders.
                return MessageModel("user", msgString)
            }
        }
    }

}
