package net.melsara.main

class MainActivityEventCollector(
    private val activity: MainActivity,
) {
    /**
     * Forwards each UI event to the activity unchanged; null is dropped.
     */
    fun collect(value: MainViewModel.Event?) {
        (value as? MainViewModel.UiEvent)?.let(activity::handleEvent)
    }
}
