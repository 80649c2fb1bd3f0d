/*
 * Hilt module in the singleton component that gives out platform objects taken from the
 * application context: resources, the default shared preferences, and the input method and
 * clipboard system services. None of these providers is scoped, so Hilt calls them again for each
 * injection request.
 */
package net.melsara.ai.data.system.di

import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object SystemModule {

    @Provides
    fun provideResources(@ApplicationContext context: Context): Resources {
        return context.resources
    }

    @Provides
    fun provideSharedPreference(@ApplicationContext context: Context): SharedPreferences {
        // Each call returns the app's default preferences store, so every consumer reads and
        // writes the same data.
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    @Provides
    fun provideInputMethodManager(
        @ApplicationContext context: Context
    ): InputMethodManager? {
        // ContextCompat.getSystemService returns null when the service cannot be obtained, hence
        // the nullable type, which consumers must check.
        return ContextCompat.getSystemService(context, InputMethodManager::class.java)
    }

    @Provides
    fun provideClipboardManager(
        @ApplicationContext context: Context
    ): ClipboardManager? {
        // Nullable for the same reason as the input method manager above.
        return ContextCompat.getSystemService(context, ClipboardManager::class.java)
    }
}
