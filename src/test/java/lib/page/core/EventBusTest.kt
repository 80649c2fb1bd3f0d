package lib.page.core

import android.app.Application
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The intro screen waits for AppOpenEvent type 4: a method marked with lib.page.core's
 * @Subscribe must be found by greenrobot, including for the state BaseActivity2 posts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventBusTest {
    class Listener {
        val types = mutableListOf<Int>()

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onAppOpenEvent(event: AppOpenEvent) {
            types.add(event.type)
        }
    }

    @Test
    fun subscriberMarkedWithCoreAnnotationReceivesPostedEvents() {
        val listener = Listener()
        EventBus.getDefault().register(listener)
        try {
            EventBus.getDefault().post(AppOpenEvent("", 4))
            EventBus.getDefault().post(OpenAdStateEvent("", 3))
        } finally {
            EventBus.getDefault().unregister(listener)
        }
        EventBus.getDefault().post(AppOpenEvent("", 0))
        assertEquals(listOf(4, 3), listener.types)
    }
}
