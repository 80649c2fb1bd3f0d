/*
 * Supplies the activity's default ViewModel CreationExtras, read from the activity each time it is
 * invoked.
 */
package net.melsara.myAffirmation

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProvider(private val activity: ComponentActivity): Function0<CreationExtras> {
    override operator fun invoke() = activity.defaultViewModelCreationExtras
}
