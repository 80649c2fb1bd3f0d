package net.melsara.ai.data.network

import net.melsara.ai.data.network.entity.ChatRequestModel
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Streaming

/** Chat completions under NetworkModule's base URL; the answer arrives as server-sent events. */
interface GptApi {
    @Streaming
    @POST("completions")
    suspend fun requestChat(@Body request: ChatRequestModel): Response<ResponseBody>
}
