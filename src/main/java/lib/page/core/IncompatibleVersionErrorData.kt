/*
 * Holds four values of one type T, a file path and a ChannelId.
 */
package lib.page.core

data class IncompatibleVersionErrorData<out T>(
    val actualVersion: T,
    val compilerVersion: T,
    val languageVersion: T,
    val expectedVersion: T,
    val filePath: String,
    val classId: ChannelId
)
