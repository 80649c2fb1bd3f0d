package lib.page.core

import android.app.KeyguardManager
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** The keyguard (device lock) state, for the lock-screen service. */
@Singleton
class KeyguardHelper @Inject constructor(@ApplicationContext private val context: Context) {
    val isLocked: Boolean
        get() = (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isKeyguardLocked
}
