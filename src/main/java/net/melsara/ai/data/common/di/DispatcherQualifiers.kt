package net.melsara.ai.data.common.di

import javax.inject.Qualifier

/** Executor backed by Dispatchers.Default (list diffing in the AI adapters). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class DefaultDispatcherExecutor

/** Executor backed by Dispatchers.IO (Retrofit callbacks). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IoDispatcherExecutor
