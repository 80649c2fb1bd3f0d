/*
 * Hilt module in the singleton component that builds an unscoped SystemDataSource from lazily
 * resolved SharedPreferences and a ClipboardManager that may be null.
 */
package net.melsara.ai.data.system.di

import android.content.ClipboardManager
import android.content.SharedPreferences

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import dagger.Lazy as tq2

import net.melsara.ai.data.system.SystemDataSource

@Module
@InstallIn(SingletonComponent::class)
object SystemDataSourceModule {

    @Provides
    fun provideSystemDataSourceModule(
        sharedPreferences: tq2<SharedPreferences>,
        clipboardManager: ClipboardManager?
    ): SystemDataSource {
        // The tq2 wrapper (dagger.Lazy) defers creating SharedPreferences until get() is first
        // called on it.
        return SystemDataSource(sharedPreferences, clipboardManager)
    }
}
