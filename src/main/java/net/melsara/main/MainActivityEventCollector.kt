package net.melsara.main

class MainActivityEventCollector(
    private val activity: MainActivity,
) {
    /**
     * Forwards every event, including null, to the activity unchanged.
     */
    fun collect(value: MainViewModel.Event?) {
        activity.handleEvent(value)
    }
}
