/*
 * Passes a ChatRequestModel to NetworkRemoteSource and returns that source's flow of
 * ResponseFormat results unchanged.
 */
package net.melsara.ai.data

import kotlinx.coroutines.flow.Flow as EventFlow

import net.melsara.ai.data.network.NetworkRemoteSource
import net.melsara.ai.data.network.entity.ChatGPTRequest
import net.melsara.ai.data.network.entity.ChatRequestModel
import net.melsara.ai.util.ResponseFormat

class RemoteRepository(private val source: NetworkRemoteSource) {
    /**
     * The operator modifier lets callers write repository(request) instead of calling invoke by
     * name.
     */
    suspend operator fun invoke(requestData: ChatRequestModel): EventFlow<ResponseFormat<ChatGPTRequest>> {
        return source.invoke(requestData);
    }
}
