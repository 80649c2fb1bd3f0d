/*
 * Returns the activity's default ViewModel creation extras whenever invoked, as a function
 * producing CreationExtras.
 */
package net.melsara.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProvider(
    val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        return activity.defaultViewModelCreationExtras
    }
}
