package net.melsara.category

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import lib.page.core.PrefsStore
import lib.page.core.SelectableItem

/**
 * The background and text-colour screen. Backgrounds are kept in KEY_BACKGROUND_SELECTION as
 * names joined by commas (the main screen draws one of them at random): STR_RANDOM (the "all"
 * card), STR_PHOTO (the user's gallery photo), a theme drawable name, or STR_USER_PICK (the colour
 * stored under KEY_BG_PICKER_SELECTION). The text colour is THEME_POS (theme type, 9999 a custom
 * colour) with THEME_COLOR.
 */
@HiltViewModel
class ThemeViewmodel @Inject constructor() : ViewModel() {

    sealed class ThemeEvent {
        object PickBackgroundEvent : ThemeEvent()
        object EditBackgroundEvent : ThemeEvent()
        object OpenColorPickerEvent : ThemeEvent()
    }

    private val _backgroundThemes = MutableStateFlow<List<SelectableItem>>(emptyList())
    val backgroundThemes: StateFlow<List<SelectableItem>> = _backgroundThemes

    private val _eventFlow = MutableSharedFlow<ThemeEvent>(extraBufferCapacity = 4)
    val eventFlow: SharedFlow<ThemeEvent> = _eventFlow

    private val _fontTheme = MutableLiveData<Pair<Int, Int>>()
    /** first: the theme type, second: the custom colour (0 for none). */
    val fontTheme: LiveData<Pair<Int, Int>> = _fontTheme

    private var userClick = false

    init {
        fetchShortCuts(false)
        loadCurrentFontTheme()
    }

    /** Rebuilds the cards from the stored selection (force also after the gallery or editor). */
    fun fetchShortCuts(force: Boolean) {
        if (!force && _backgroundThemes.value.isNotEmpty()) return
        val saved = PrefsStore.getString(KEY_BACKGROUND_SELECTION, STR_RANDOM)!!.split(",").toSet()
        _backgroundThemes.value = (listOf(STR_RANDOM, STR_PHOTO) + THEMES + STR_USER_PICK)
            .map { SelectableItem(it, it in saved) }
    }

    /** A card tap: "all" stands alone, the others combine; the photo and colour cards open their pickers. */
    fun onItemClick(item: SelectableItem) {
        val select = !item.selected
        _backgroundThemes.value = _backgroundThemes.value.map {
            when {
                it.name == item.name -> it.copy(selected = select)
                select && (item.name == STR_RANDOM || it.name == STR_RANDOM) -> it.copy(selected = false)
                else -> it
            }
        }
        if (select && item.name == STR_PHOTO) _eventFlow.tryEmit(ThemeEvent.PickBackgroundEvent)
        if (select && item.name == STR_USER_PICK) _eventFlow.tryEmit(ThemeEvent.OpenColorPickerEvent)
    }

    fun onEditClick() {
        _eventFlow.tryEmit(ThemeEvent.EditBackgroundEvent)
    }

    fun saveTheme() {
        PrefsStore.putString(KEY_BACKGROUND_SELECTION,
            _backgroundThemes.value.filter { it.selected }.joinToString(",") { it.name })
    }

    fun setUserClick(click: Boolean) {
        userClick = click
    }

    /** A theme type picked by the user replaces any custom text colour. */
    fun changeFontTheme(themeType: Int, customColor: Int) {
        if (userClick) {
            PrefsStore.putInt("THEME_POS", themeType)
            PrefsStore.putInt("THEME_COLOR", customColor)
        }
        _fontTheme.value = themeType to customColor
    }

    fun loadCurrentFontTheme() {
        _fontTheme.value = PrefsStore.getInt(0, "THEME_POS") to PrefsStore.getInt(0, "THEME_COLOR")
    }

    companion object {
        const val KEY_BACKGROUND_SELECTION = "background_selection"
        const val KEY_BG_PICKER_SELECTION = "KEY_BG_PICKER_SELECTION"
        const val BG_PICKER_DEFAULT = 0
        const val STR_RANDOM = "random"
        const val STR_PHOTO = "photo"
        const val STR_USER_PICK = "user_pick"

        /** Theme backgrounds: drawables of these names (and "<name>_slide_thumb" for the slider). */
        val THEMES = listOf("default_bg", "theme_bg_sky", "theme_bg_forest")
    }
}
