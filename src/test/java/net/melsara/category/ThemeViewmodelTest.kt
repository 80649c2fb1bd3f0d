/*
 * Drives ThemeViewmodel through item clicks and checks the saved selection and the one-shot events
 * it emits. The two extension helpers find a theme by name in backgroundThemes and read back the
 * names now marked selected, so each test reads as a series of taps. The selection is saved
 * through PrefsStore, so a second ThemeViewmodel in the same test starts from what saveTheme
 * wrote.
 */
package net.melsara.category

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.page.core.AppConfig
import lib.page.core.PrefsStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The chosen backgrounds are what the main screen reads from background_selection. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class ThemeViewmodelTest {
    /**
     * first throws NoSuchElementException when no theme has that name, so a renamed item fails the
     * test here rather than picking nothing.
     */
    private fun ThemeViewmodel.pick(name: String) = onItemClick(backgroundThemes.value.first { it.name == name })
    private fun ThemeViewmodel.selected() = backgroundThemes.value.filter { it.selected }.map { it.name }

    @Test
    fun saveThemeStoresTheSelectedBackgrounds() {
        val vm = ThemeViewmodel()
        // With nothing saved yet, a new view model starts with only the random item selected.
        assertEquals(listOf(ThemeViewmodel.STR_RANDOM), vm.selected())
        vm.pick("theme_bg_sky")
        vm.pick(ThemeViewmodel.STR_USER_PICK)
        vm.saveTheme()
        // The saved value is the selected names joined by commas: sky first and user_pick second,
        // giving "theme_bg_sky,user_pick".
        assertEquals("theme_bg_sky,user_pick", PrefsStore.getString("background_selection", ""))
        // The screen opens again on what was saved.
        assertEquals(listOf("theme_bg_sky", ThemeViewmodel.STR_USER_PICK), ThemeViewmodel().selected())
    }

    @Test
    fun allStandsAloneAndThePhotoCardOpensThePicker() {
        val vm = ThemeViewmodel()
        val events = mutableListOf<ThemeViewmodel.ThemeEvent>()
        // Dispatchers.Unconfined runs the collector at once on the calling thread, so each event
        // is in the list before pick returns and no waiting is needed.
        val job = CoroutineScope(Dispatchers.Unconfined).launch { vm.eventFlow.collect { events += it } }
        vm.pick("theme_bg_sky")
        vm.pick(ThemeViewmodel.STR_PHOTO)
        assertEquals(listOf(ThemeViewmodel.ThemeEvent.PickBackgroundEvent), events)
        job.cancel()
        // The collector is cancelled first, so this pick adds no events; it must leave random as
        // the only selected theme and clear sky.
        vm.pick(ThemeViewmodel.STR_RANDOM)
        assertEquals(listOf(ThemeViewmodel.STR_RANDOM), vm.selected())
    }
}
