package lib.page.core

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hands the lock-screen settings store to injected fields (ScreenService). */
@Module
@InstallIn(SingletonComponent::class)
object LockScreenModule {
    @Provides
    fun settingsStore(): SettingsStore = LockScreenPrefs
}
