package net.melsara.ai.data.network.entity

/** The text piece of one streamed chat completion chunk (choices[].delta). */
data class Delta(
    val role: String? = null,
    val content: String? = null
)
