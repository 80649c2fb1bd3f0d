/*
 * One chat message; this code uses the roles user and system.
 */
package net.melsara.ai.data.network.entity

import kotlinx.serialization.Serializable

@Serializable
data class MessageModel(
    var role: String,
    var content: String
)
