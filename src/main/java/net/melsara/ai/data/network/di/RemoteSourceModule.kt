/*
 * Supplies NetworkRemoteSource wrapping the GptApi from NetworkModule. Being unscoped, each
 * injection gets a new instance.
 */
package net.melsara.ai.data.network.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import net.melsara.ai.data.network.GptApi
import net.melsara.ai.data.network.NetworkRemoteSource

@Module
@InstallIn(SingletonComponent::class)
object RemoteSourceModule {

    @Provides
    fun provideNetworkRemoteSource(
        apimodule: GptApi,
    ) = NetworkRemoteSource(
        apimodule
    )
}
