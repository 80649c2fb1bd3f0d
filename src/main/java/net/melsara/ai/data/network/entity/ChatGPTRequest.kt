/*
 * Holds the id, model, object type, creation time and choices, each empty or zero by default.
 */
package net.melsara.ai.data.network.entity

data class ChatGPTRequest(
    val choices: MutableList<Choice> = mutableListOf(),
    val created: Int = 0,
    val id: String? = "",
    val model: String? = "",
    val `object`: String? = "",
)
