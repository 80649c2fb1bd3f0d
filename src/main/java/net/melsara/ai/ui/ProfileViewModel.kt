package net.melsara.ai.ui

import androidx.lifecycle.ViewModel

/**
 * AI profile screen model. Only the gender codes are here so far (stored by ordinal in
 * USER_GENDER and read by the prompt builder); the screen's state and intents are still missing.
 */
class ProfileViewModel : ViewModel() {
    enum class Gender { UNKNOWN, MAN, WOMAN }
}
