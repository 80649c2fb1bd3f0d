/*
 * Immutable token reply: nullable token and tokenId, createdTime and ttl, status code, message and
 * appVersion.
 */
package lib.page.core

data class AdsTokenResponse(
    val token: String?,
    val createdTime: Long,
    val ttl: Long,
    val tokenId: String?,
    val code: Int,
    val message: String,
    val appVersion: String
)
