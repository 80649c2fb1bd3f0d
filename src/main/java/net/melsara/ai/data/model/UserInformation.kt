/*
 * Holds a user's profile details, with zero or empty-string defaults so any field may be omitted.
 */
package net.melsara.ai.data.model

data class UserInformation(
    val gender: Int = 0,
    val age: Int = 0,
    val job: String = "",
    val nickname: String = "",
    val address: String  = "",
    val name: String = "",
    val profilePhotoUrl: String = "",
)
