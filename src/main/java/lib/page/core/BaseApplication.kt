/*
 * Gives the application context as a companion property, through BaseApplication2.
 */
package lib.page.core

import android.content.Context

open class BaseApplication : BaseApplication2() {
    companion object {
        val appContext: Context
            get() = getAppContext()
    }
}
