/*
 * Supplies the activity's default ViewModelProvider.Factory, read from the activity each time it
 * is invoked rather than captured once.
 */
package net.melsara.myAffirmation

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(private val activity: ComponentActivity): Function0<ViewModelProvider.Factory> {
    override operator fun invoke() = activity.defaultViewModelProviderFactory
}
