/*
 * A Hilt module in the application-wide component that provides executors over the coroutine
 * Default and IO dispatchers, told apart by the two qualifier annotations.
 */
package net.melsara.ai.data.common.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

@Module
@InstallIn(SingletonComponent::class)
object DispatcherModule {
    /**
     * Without a scope annotation, each injection calls this again.
     */
    @Provides
    @DefaultDispatcherExecutor
    fun provideDefaultExecutor(): Executor = Dispatchers.Default.asExecutor()

    @Provides
    @IoDispatcherExecutor
    fun provideIoExecutor(): Executor = Dispatchers.IO.asExecutor()
}
