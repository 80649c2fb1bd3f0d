/*
 * After a 100 ms pause, the fun screen's scroll layout jumps back to its top on the main thread.
 */
package com.callalin.delivery.view

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun DeliveryFunFragment.funContent() {
    delay(100L)

    withContext(Dispatchers.Main) {
        binding.layoutFunScroll.fullScroll(View.FOCUS_UP) //다시 맨 위로
    }
}
