package com.callalin.delivery.view

import android.graphics.Bitmap
import androidx.fragment.app.Fragment

/**
 * A delivery step shown by DeliveryOthersActivity. goneBtnForScreen hides (false) or shows again
 * (true) the step's buttons, for a screen capture of the card; steps that capture return it.
 */
abstract class DeliveryFragment : Fragment() {
    abstract suspend fun goneBtnForScreen(visible: Boolean): Bitmap?
}
