package net.melsara.tutorial

import android.os.Bundle
import lib.page.core.BaseActivity2
import net.melsara.databinding.ActivityTutorialBinding

/** The tutorial the settings screen opens: the app's two gestures (swipe on the main screen, slide to unlock), and a close button. */
class TutorialActivity : BaseActivity2() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityTutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.buttonClose.setOnClickListener { finish() }
    }
}
