/*
 * Holds one streamed choice, whose delta may be absent.
 */
package net.melsara.ai.data.network.entity

data class Choice (
    val delta : Delta? = null
)
