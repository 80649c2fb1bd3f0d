/*
 * Returns the activity's ViewModelStore, read from the activity on each call.
 */
package net.melsara.myAffirmation

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity): Function0<ViewModelStore> {
    override operator fun invoke() = activity.viewModelStore
}
