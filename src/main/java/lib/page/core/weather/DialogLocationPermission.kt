/*
 * Shows a permission prompt layout and, when its done button is tapped, passes true to the
 * caller's callback and then closes itself.
 */
package lib.page.core.weather

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import lib.page.core.BaseDialog
import lib.page.core.R

/**
 * Asks for location permission; reports the user's consent through [onClickAllowBtn].
 * */
class DialogLocationPermission(context: Context) : BaseDialog(context) {
    var button_done: Button? = null

    /**
     * Set this before the user taps; if it is left null, a tap only dismisses the dialog.
     */
    var onClickAllowBtn: ((Boolean) -> Unit)? = null


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_weather_location_permission)

        button_done = findViewById<View>(R.id.button_done) as Button

        button_done?.setOnClickListener {
            onClickAllowBtn?.invoke(true)
            dismiss()
        }
    }
}
