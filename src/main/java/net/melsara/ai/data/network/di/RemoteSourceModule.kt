package net.melsara.ai.data.network.di

import net.melsara.ai.data.network.GptApi
import net.melsara.ai.data.network.NetworkRemoteSource

object RemoteSourceModule {

    /**
     * Each call builds a new NetworkRemoteSource; nothing is cached here.
     */
    fun provideNetworkRemoteSource(
        apimodule: GptApi,
    ) = NetworkRemoteSource(
        apimodule
    )
}
