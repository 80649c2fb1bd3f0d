/*
 * Loads subject data through the repository's DAO on the IO dispatcher and publishes it as state
 * flows. On creation it checks whether any quotes exist and emits true or false into haveQuote,
 * which stays null until that query finishes. getSubjectData fetches category 1 into the
 * affirmation flow or category 2 into the quote flow. Both flows start as null, so collectors see
 * null until a load is requested.
 */
package net.melsara.category

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import lib.page.core.Subject
import lib.page.core.SubjectRepository

@HiltViewModel
class ExplainViewModel @Inject constructor(
    val repository: SubjectRepository
) : ViewModel() {

    private val _subjectAffirmation = MutableStateFlow<Subject?>(null)
    val subjectAffirmation: StateFlow<Subject?> = _subjectAffirmation

    private val _subjectQuote = MutableStateFlow<Subject?>(null)
    val subjectQuote: StateFlow<Subject?> = _subjectQuote

    private val _haveQuote = MutableStateFlow<Boolean?>(null)
    val haveQuote: StateFlow<Boolean?> = _haveQuote

    init {
        checkHavingQuote()
    }

    fun checkHavingQuote() {
        viewModelScope.launch(Dispatchers.IO) {
            _haveQuote.emit(repository.database.getDao().getQuoteCount() != 0)
        }
    }

    fun getSubjectData(isAffirmation: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            // Category number: 1 for affirmations, 2 for quotes
            val categoryNum = if (isAffirmation) 1
            else 2

            // Example: isAffirmation false gives categoryNum 2 and fills only subjectQuote,
            // leaving subjectAffirmation unchanged.
            if (!isAffirmation) {
                _subjectQuote.emit(repository.database.getDao().getSubject(categoryNum))
            } else {
                _subjectAffirmation.emit(repository.database.getDao().getSubject(categoryNum))
            }
        }
    }
}
