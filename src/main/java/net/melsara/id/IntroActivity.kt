/*
 * Intro screen that adds nothing to BaseIntroActivity beyond calling its onCreate.
 */
package net.melsara.id

import android.os.Bundle
import net.melsara.base.BaseIntroActivity

class IntroActivity : BaseIntroActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
