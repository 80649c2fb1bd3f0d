/*
 * Holds prompt texts and model names, each mapped by Gson's @SerializedName to a JSON key. Most
 * prompt fields start from the AppConfig singleton, read once per field when an instance is built.
 * Every model field starts as "gpt-4o-mini". When Gson builds the object through this no-argument
 * constructor, any key missing from the JSON keeps its default.
 */
package net.melsara.ai.data

import com.google.gson.annotations.SerializedName

class FirebasePromptModel {
    /**
     * Unlike the prompt keys, this key maps to the API key, also taken from AppConfig.
     */
    @SerializedName("api_key")
    var apiKey:String = lib.page.core.AppConfig.getInstance().apiKey

    @SerializedName("counsel_prompt")
    var counselPrompt:String = lib.page.core.AppConfig.getInstance().counselPrompt

    @SerializedName("style_code_1")
    var styleCounselPrompt1:String = lib.page.core.AppConfig.getInstance().styleCounselPrompt1

    @SerializedName("style_code_2")
    var styleCounselPrompt2:String = lib.page.core.AppConfig.getInstance().styleCounselPrompt2

    @SerializedName("style_code_3")
    var styleCounselPrompt3:String = lib.page.core.AppConfig.getInstance().styleCounselPrompt3

    @SerializedName("style_code_4")
    var styleCounselPrompt4:String = lib.page.core.AppConfig.getInstance().styleCounselPrompt4

    @SerializedName("style_code_5")
    var styleCounselPrompt5:String = lib.page.core.AppConfig.getInstance().styleCounselPrompt5

    @SerializedName("style_code_6")
    var styleCounselPrompt6:String = lib.page.core.AppConfig.getInstance().styleCounselPrompt6

    /**
     * This is the one style prompt whose default is a literal instead of an AppConfig value.
     */
    @SerializedName("style_code_8")
    var styleCounselPrompt8:String = ""

    /**
     * Model names are paired by style number with the style prompts above.
     */
    @SerializedName("model_style_code_1")
    var styleModelCode1:String = "gpt-4o-mini"

    @SerializedName("model_style_code_2")
    var styleModelCode2:String = "gpt-4o-mini"

    @SerializedName("model_style_code_3")
    var styleModelCode3:String = "gpt-4o-mini"

    @SerializedName("model_style_code_4")
    var styleModelCode4:String = "gpt-4o-mini"

    @SerializedName("model_style_code_5")
    var styleModelCode5:String = "gpt-4o-mini"

    @SerializedName("model_style_code_6")
    var styleModelCode6:String = "gpt-4o-mini"

    @SerializedName("model_style_code_8")
    var styleModelCode8:String = "gpt-4o-mini"

    /**
     * Affirmation and quote prompts sit outside the numbered style scheme and also default from
     * AppConfig.
     */
    @SerializedName("affirmation_prompt")
    var affirmationPrompt:String = lib.page.core.AppConfig.getInstance().affirmationPrompt

    @SerializedName("quote_prompt")
    var quotePrompt:String = lib.page.core.AppConfig.getInstance().quotePrompt

    @SerializedName("model_style_code_7")
    var styleModelCode7:String = "gpt-4o-mini"
}
