/*
 * Streams a chat answer as a cold flow of ResponseFormat values on the IO dispatcher, and each
 * collection sends a fresh request. Any chunks come first. The stream then closes with exactly one
 * terminal item: END on normal completion, or ERROR followed by an early return on the first
 * failure.
 */
package net.melsara.ai.data.network

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import net.melsara.ai.data.network.entity.ChatGPTRequest
import net.melsara.ai.data.network.entity.ChatRequestModel
import net.melsara.ai.util.ResponseFormat

/**
 * Sends the chat request and reads the streamed answer: each "data: {json}" line becomes a
 * SUCCESS chunk, "data: [DONE]" (or the end of the body) an END, an HTTP or I/O failure an ERROR.
 */
class NetworkRemoteSource(private val api: GptApi) {
    private val gson = Gson()

    suspend operator fun invoke(requestData: ChatRequestModel): Flow<ResponseFormat<ChatGPTRequest>> = flow {
        val response = runCatching { api.requestChat(requestData) }.getOrElse {
            emit(ResponseFormat.error<ChatGPTRequest>(it.message ?: it.toString()))
            return@flow
        }
        val body = response.body()
        // A non-2xx status or a missing body yields ERROR text such as "HTTP 500", with no chunks.
        if (!response.isSuccessful || body == null) {
            emit(ResponseFormat.error<ChatGPTRequest>("HTTP ${response.code()}"))
            return@flow
        }
        body.use {
            val reader = it.charStream().buffered()
            while (true) {
                val line = runCatching { reader.readLine() }.getOrElse { e ->
                    emit(ResponseFormat.error<ChatGPTRequest>(e.message ?: e.toString()))
                    return@flow
                } ?: break
                // Blank separator lines and other event fields, such as event: or id:, are
                // skipped.
                if (!line.startsWith("data:")) continue
                val data = line.removePrefix("data:").trim()
                if (data == "[DONE]") break
                // A malformed JSON payload ends the whole stream with ERROR instead of skipping
                // that one chunk.
                val chunk = runCatching { gson.fromJson(data, ChatGPTRequest::class.java) }.getOrElse { e ->
                    emit(ResponseFormat.error<ChatGPTRequest>(e.message ?: e.toString()))
                    return@flow
                }
                emit(ResponseFormat.success(chunk))
            }
        }
        // Reached both on [DONE] and when readLine returns null at the end of the body; body.use
        // has already closed the response by this point.
        emit(ResponseFormat.end<ChatGPTRequest>(null))
    }.flowOn(Dispatchers.IO)
}
