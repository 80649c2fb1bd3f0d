/*
 * Steps through a queue of delivery categories, turning each one into a Hashtable of string
 * columns that is published through content, and signals the screen through a shared flow of
 * UiEvent values. initOthers fills mList and loads the first entry. loadNextCategory then advances
 * currentIndex, while categoryDone and emotionDone record progress in the database before they
 * emit events. loadNextIndex, loadPrevIndex and onUnitChanged replace content with a neighbouring
 * or first row fetched by raw SQL, keyed on the category_code, content_index and unit_code of the
 * current content, so content must already be set before they are called. The emotion path uses
 * getAllEmotion, initWithCategoryCodeOnlyEmotion and setNextEmotionStep, whose stored unit code
 * decides which event emotionDone sends.
 */
package com.callalin.delivery.viewmodel

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.callalin.delivery.DeliveryOthersActivity
import com.callalin.delivery.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Hashtable
import lib.page.core.CategoryDatabase
import lib.page.core.DeliveryCategory
import lib.page.core.DeliveryDatabase
import lib.page.core.DeliveryUserDbHelper
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger

/**
 * Holds one current content row at a time; every navigation and completion method reads its keys,
 * so the order of calls matters.
 */
class DeliveryOthersViewModel : ViewModel() {

    /**
     * Written only through sendEvent; a MutableSharedFlow with default settings has no replay, so
     * an event emitted while nothing collects is not delivered later.
     */
    private val _flowEvent = MutableSharedFlow<UiEvent>()
    val flowEvent: Flow<UiEvent>
        get() = _flowEvent

    /**
     * The current row; keys read back here include category_code, content_index, ID, type,
     * unit_code and date, and a missing or non-numeric category_code silently suppresses most
     * events.
     */
    private val _content = MutableLiveData<Hashtable<String, String>>()
    val content: LiveData<Hashtable<String, String>>
        get() = _content

    /**
     * Only written by setStep; nothing in this class reads it.
     */
    private val _step = MutableLiveData<Int>()
    val step: LiveData<Int>
        get() = _step

    /**
     * Queue consumed by loadNextCategory; initOthers appends without clearing, so a second init
     * keeps the older entries in front.
     */
    var mList: MutableList<DeliveryCategory> = mutableListOf()

    /**
     * Position of the next mList entry to load; it is incremented even when the lookup misses, so
     * it can run past the end.
     */
    var currentIndex = 0

    /**
     * Set by setNextEmotionStep; emotionDone treats null or empty as postponed.
     */
    var _emotionUnitCode = MutableLiveData<String>()
    var emotionUnitCode: LiveData<String> = _emotionUnitCode

    /**
     * Restarts from index 0 and loads with fixDate false, so no CategoryEvent is sent for the
     * content being replaced on first load.
     */
    fun initOthers(list: List<DeliveryCategory>) {
        CLog.w("JDI_0330", "Delivery Init :: $list , size : ${list.size}")
        currentIndex = 0
        mList.addAll(list)
        loadNextCategory(false)
    }

    /**
     * Loads the next queued category into content, sending a CategoryEvent for the outgoing
     * content when fixDate is true, or an EndOfCategoryEvent once no entry yields a row.
     */
    fun loadNextCategory(fixDate: Boolean = true) {
        CLog.w("JDI_0330", "LoadNext $fixDate")
        // Example: with 3 entries, calls read indexes 0, 1 and 2; the fourth gets null, leaves
        // currentIndex at 4 and falls to the end event.
        var categoryItem = mList.getOrNull(currentIndex++)
        if (categoryItem != null) {
            val dbCategory = DeliveryUserDbHelper.get().getCategory(categoryItem.categoryId.toString())
            // The stored "current" value, defaulting to "0", is the position handed to
            // getNextDataByCategoryCode.
            val pref = dbCategory["current"] ?: "0"
            val categoryFixDate = DeliveryUserDbHelper.get().getCategory(categoryItem.categoryId.toString())["fix_date"]
            // Only categories whose fix_date is "1" try the fixed-date lookup; any other value, or
            // a null result from it, falls through to the regular path.
            var hashTable : Hashtable<String, String>? = when(categoryFixDate) {
                "1" -> {
                    DeliveryDatabase.instance.getFixedDateTopicAndCurriculum(categoryItem.categoryId)
                }
                else -> {
                    null
                }
            }

            CLog.w("JDI_0330", "hashTable $hashTable")
            if (hashTable == null) {
                // For these two UI types the row is the user category map itself, with date, type
                // and content_index written into the map returned by getCategory.
                if (categoryItem.uiType == DeliveryOthersActivity.UI_TYPE_9 || categoryItem.uiType == DeliveryOthersActivity.UI_TYPE_11) {
                    val category = DeliveryUserDbHelper.get().getCategory(categoryItem.categoryId.toString())
                    hashTable = category
                    hashTable["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())
                    hashTable["type"] = categoryItem.uiType.toString()
                    val current = category["current"]
                    hashTable["content_index"] = current ?: "0"
                    CLog.w("Table: $category")
                } else {
                    // Every other type asks for the next content by category code and the stored
                    // position; the result may be null, hence the safe calls below.
                    hashTable = DeliveryDatabase.instance.getNextDataByCategoryCode(categoryItem.categoryId.toString(), pref)
                    if (hashTable != null) {
                        hashTable["type"] = categoryItem.uiType.toString()
                    }

                    // Only UI_TYPE_10 gets today's date stamped on the content row.
                    if (categoryItem.uiType == DeliveryOthersActivity.UI_TYPE_10) {
                        val format = SimpleDateFormat("yyyy-MM-dd").format(Date())
                        hashTable?.set("date", format)
                    }
                }
            }
            CLog.w(
                "JDI_0330", "LoadNext pref::contentId : " + (hashTable?.get("ID")
                    ?: "null")
            )
            if (hashTable != null) {
                // The CategoryEvent carries the code of the content being replaced, so it must be
                // read before content is overwritten below.
                if (fixDate) {
                    val categoryCode = _content.value?.get("category_code") ?: ""
                    categoryCode.toIntOrNull()?.let { code ->
                        sendEvent(UiEvent.CategoryEvent(code))
                    }
                }
                _content.value = hashTable
                // Returning here is what keeps the end-of-category event from firing after a
                // successful load.
                return
            }
        }
        // Reached when the queue is exhausted or no row was found; the code comes from the last
        // shown content, and if none was ever set no event is sent.
        val categoryCode = _content.value?.get("category_code") ?: ""
        categoryCode.toIntOrNull()?.let { code ->
            sendEvent(UiEvent.EndOfCategoryEvent(code))
        }

    }

    /**
     * Records completion of the current content, logs it, then emits a CategoryEvent for the same
     * category code.
     */
    fun categoryDone() {
        _content.value?.let { content ->
            val categoryCode = content["category_code"]?.toIntOrNull()
            val contentIndex = content["content_index"]?.toIntOrNull()
            val id = content["ID"]?.toIntOrNull()
            val type = content["type"]?.toIntOrNull()

            // The update runs only when both category_code and content_index parse as integers,
            // though contentIndex itself is not passed on.
            if (categoryCode != null && contentIndex != null) {
                val category = DeliveryUserDbHelper.get().getCategory(categoryCode.toString())
                // A fix_date of "1" in the user category row selects the fixed-date update, which
                // receives the raw strings instead of parsed values.
                if (category["fix_date"] == "1") {
                    DeliveryDatabase.instance.updateFixedDateCategoryIndex(
                        System.currentTimeMillis(), content["category_code"], content["ID"]
                    )
                } else {
                    DeliveryDatabase.instance.updateCategoryIndex(
                        System.currentTimeMillis(),
                        categoryCode.toString(), id.toString()
                    )
                }
            }
            // Logged whenever content is set, even if the database update above was skipped.
            EventLogger.sendEventLog("delivery_${categoryCode}_done")
        }

        _content.value?.get("category_code")?.let { code ->
            code.toIntOrNull()?.let { categoryCode ->
                sendEvent(UiEvent.CategoryEvent(categoryCode))
            }

        }
    }

    /**
     * Saves the emotion position, logs completion and picks the pigeon event based on whether an
     * emotion unit was chosen.
     */
    fun emotionDone() {
        val categoryCode = _content.value?.get("category_code")
        val contentIndex = _content.value?.get("content_index")

        categoryCode?.let { code ->
            if (contentIndex != null) {
                // Requires both category_code and content_index; the logs below still run without
                // the index.
                DeliveryDatabase.instance.updateEmotionIndex(System.currentTimeMillis(), code, contentIndex)

            }
            EventLogger.sendEventLog("delivery_done")
            EventLogger.sendEventLog("delivery_${code}_done")

            code.toIntOrNull()?.let {
                // Null or empty unit code gives the postpone event, otherwise the done event; both
                // use the two-argument constructor, so repeatRawResId is -1.
                if (emotionUnitCode.value.isNullOrEmpty()) {
                    sendEvent(UiEvent.PigeonEvent("delivery_feel_postpone", R.raw.delivery_pigeon))
                    CLog.d("GHLEE", "//Step 1")
                } else {
                    sendEvent(UiEvent.PigeonEvent("delivery_feel_done", R.raw.delivery_pigeon))
                    CLog.d("GHLEE", "//Step 2")
                }

            }
        }
    }

    /**
     * Moves content to the next content_index in the same category, leaving content untouched when
     * there is none.
     */
    fun loadNextIndex() {
        val categoryCode = _content.value?.get("category_code")
        val contentIndex = _content.value?.get("content_index")

        categoryCode?.toIntOrNull()?.let { code ->
            contentIndex?.toIntOrNull()?.let { index ->
                val database = DeliveryDatabase.instance

                val unitCode = _content.value?.get("unit_code")

                CLog.d("GHLEE", "categoryCode -> $code")
                CLog.d("GHLEE", "categoryCode toString -> $code")

                // With a unit_code the query also joins deliv_unit, requires an enabled unit and
                // adds item_count_unit, unit_index and unit_name columns; otherwise those columns
                // are absent.
                val query = if (!unitCode.isNullOrEmpty()) {
                    // The inner query orders indexes from the current one upward and LIMIT 1 keeps
                    // the first row, whose LEAD is the following index; with indexes 1, 2, 5 and
                    // current 2 it yields 5, and at the last index LEAD is null so nothing
                    // matches.
                    String.format(
                        "SELECT \n(SELECT COUNT(*) FROM deliv_content c3 WHERE c2.category_code=c3.category_code) as item_count,\n(SELECT COUNT(*) FROM deliv_content c3 WHERE c3.unit_code=c1.unit_code) as item_count_unit,\nc2.type as ui_type,\ns1.subject_code as subject_code,\ns1.subject_name as subject_name,\nc2.category_index as category_index,\nc2.category_name as category_name,\nu1.'index' as unit_index,\nu1.unit_name as unit_name,\nc1.* \nFROM deliv_content c1 \nINNER JOIN deliv_category c2 ON c1.category_code = c2.category_code \nINNER JOIN deliv_unit u1 ON c1.unit_code=u1.unit_code \nINNER JOIN deliv_subject s1 ON s1.subject_code=c2.subject_code \nWHERE c1.category_code=%s \nAND u1.enable=1 \nAND c1.enable=1 \nAND s1.enable=1 \nAND c1.content_index=\n(SELECT LEAD(c4.content_index) OVER (ORDER BY c4.content_index) as next_item FROM deliv_content c4 WHERE c4.content_index>=%s AND c4.category_code=%s LIMIT 1);",
                        code.toString(), index.toString(), code.toString()
                    )
                } else {
                    String.format(
                        "SELECT \n(SELECT COUNT(*) FROM deliv_content c3 WHERE c2.category_code=c3.category_code) as item_count,\nc2.type as ui_type,\ns1.subject_code as subject_code,\ns1.subject_name as subject_name,\nc2.category_index as category_index,\nc2.category_name as category_name,\nc1.* \nFROM deliv_content c1 \nINNER JOIN deliv_category c2 ON c1.category_code = c2.category_code \nINNER JOIN deliv_subject s1 ON s1.subject_code=c2.subject_code \nWHERE c1.category_code=%s \nAND c1.enable=1 \nAND s1.enable=1 \nAND c1.content_index=\n(SELECT LEAD(c4.content_index) OVER (ORDER BY c4.content_index) as next_item FROM deliv_content c4 WHERE c4.content_index>=%s AND c4.category_code=%s LIMIT 1);",
                        code.toString(), index.toString(), code.toString()
                    )
                }
                val cursor = database.getDatabase().rawQuery(query, null)

                // An empty cursor is closed here and yields null, so content keeps its old value
                // instead of being cleared.
                val hashtable = if (cursor != null && cursor.count != 0) {
                    DeliveryDatabase.cursorToRow(cursor)
                } else {
                    cursor?.close()
                    null
                }

                hashtable?.let {
                    _content.value = it
                }

            }
        }
    }

    /**
     * Mirror of loadNextIndex that steps to the previous content_index, using descending order.
     */
    fun loadPrevIndex() {
        val categoryCode = _content.value?.get("category_code")?.toIntOrNull()
        val contentIndex = _content.value?.get("content_index")?.toIntOrNull()

        // Without a parsable category code and index there is no position to step from.
        if (categoryCode == null || contentIndex == null) {
            return
        }

        val unitCode = _content.value?.get("unit_code")

        val database = DeliveryDatabase.instance.getDatabase()
        val query = if (!unitCode.isNullOrEmpty()) {
            // With indexes 1, 2, 5 and current 5, the descending rows are 5, 2, 1 and the first
            // row's LEAD is 2; at the lowest index LEAD is null and no row matches.
            String.format(
                "SELECT\n(SELECT COUNT(*) FROM deliv_content c3 WHERE c2.category_code=c3.category_code) as item_count,\n(SELECT COUNT(*) FROM deliv_content c3 WHERE c3.unit_code=c1.unit_code) as item_count_unit,\nc2.type as ui_type,\ns1.subject_code as subject_code,\ns1.subject_name as subject_name,\nc2.category_index as category_index,\nc2.category_name as category_name,\nu1.`index` as unit_index,\nu1.unit_name as unit_name,\nc1.*\nFROM deliv_content c1\nINNER JOIN deliv_category c2 ON c1.category_code = c2.category_code\nINNER JOIN deliv_unit u1 ON c1.unit_code=u1.unit_code\nINNER JOIN deliv_subject s1 ON s1.subject_code=c2.subject_code\nWHERE c1.category_code=%s\nAND u1.enable=1\nAND c1.enable=1\nAND s1.enable=1\nAND c1.content_index=\n(SELECT LEAD(c4.content_index) OVER (ORDER BY c4.content_index DESC) as next_item FROM deliv_content c4 WHERE c4.content_index<=%s AND c4.category_code=%s LIMIT 1);"
                , categoryCode.toString(), contentIndex.toString(), categoryCode.toString()
            )
        } else {
            String.format(
                "SELECT\n(SELECT COUNT(*) FROM deliv_content c3 WHERE c2.category_code=c3.category_code) as item_count,\nc2.type as ui_type,\ns1.subject_code as subject_code,\ns1.subject_name as subject_name,\nc2.category_index as category_index,\nc2.category_name as category_name,\nc1.*\nFROM deliv_content c1\nINNER JOIN deliv_category c2 ON c1.category_code = c2.category_code\nINNER JOIN deliv_subject s1 ON s1.subject_code=c2.subject_code\nWHERE c1.category_code=%s\nAND c1.enable=1\nAND s1.enable=1\nAND c1.content_index=\n(SELECT LEAD(c4.content_index) OVER (ORDER BY c4.content_index DESC) as next_item FROM deliv_content c4 WHERE c4.content_index<=%s AND c4.category_code=%s LIMIT 1);"
                , categoryCode.toString(), contentIndex.toString(), categoryCode.toString()
            )
        }

        CLog.e("JDI_0330", query)

        val cursor = database.rawQuery(query,null)

        val hashtable = if (cursor != null && cursor.count != 0) DeliveryDatabase.cursorToRow(cursor) else {
            cursor?.close()
            null
        }

        hashtable?.let {
            _content.value = it
        }
    }

    /**
     * Jumps to the lowest content_index of the given unit; unlike the step queries this one
     * applies no enable filters.
     */
    fun onUnitChanged(unitCode : Int) {
        val database = DeliveryDatabase.instance.getDatabase()
        val query = String.format(
            "SELECT \n(SELECT COUNT(*) FROM deliv_content c3 WHERE c2.category_code=c3.category_code) as item_count,\n(SELECT COUNT(*) FROM deliv_content c3 WHERE c3.unit_code=c1.unit_code) as item_count_unit,\nc2.type as ui_type,\ns1.subject_code as subject_code,\ns1.subject_name as subject_name,\nc2.category_index as category_index,\nc2.category_name as category_name,\nu1.'index' as unit_index,\nu1.unit_name as unit_name,\nc1.* \nFROM deliv_content c1 \nINNER JOIN deliv_category c2 ON c1.category_code = c2.category_code \nINNER JOIN deliv_unit u1 ON c1.unit_code=u1.unit_code \nINNER JOIN deliv_subject s1 ON s1.subject_code=c2.subject_code \nWHERE u1.unit_code=%s \nORDER BY c1.content_index \nLIMIT 1;"
            , unitCode.toString(), unitCode.toString()
        )
        // The query is keyed on unit code alone, so the result may belong to any category that
        // uses that unit.
        val cursor = database.rawQuery(query,null)
        val hashtable = if (cursor != null && cursor.count != 0) DeliveryDatabase.cursorToRow(cursor) else {
            cursor?.close()
            null
        }
        hashtable?.let {
            _content.value = it
        }
        // Content is left as it was and the screen is told there is nothing to show.
        if (hashtable == null) {
            sendEvent(UiEvent.NoContentEvent())
        }
    }

    /**
     * Emits a CategoryEvent tagged "move" for the current category; nothing is written to the
     * database.
     */
    fun requestAd() {
        val categoryCode = _content.value?.get("category_code")
        categoryCode?.let { code ->
            code.toIntOrNull()?.let { categoryCode ->
                CLog.e("MoveCount : requestAd()")
                sendEvent(UiEvent.CategoryEvent(categoryCode, "move"))
            }

        }
    }

    fun setStep(step: Int) {
        _step.value = step
    }

    /**
     * Uses the full constructor so the event carries start and repeat animations plus the ad text
     * and unit code.
     */
    fun requestEmotionAds(unitCode: String, adText: String) {
        sendEvent(UiEvent.PigeonEvent(R.raw.emotion_start, R.raw.emotion_repeat, "delivery_feel_select", adText, unitCode))
    }

    /**
     * Read back by emotionDone to choose between the done and postpone events.
     */
    fun setNextEmotionStep(unitCode: String) {
        _emotionUnitCode.value = unitCode
    }

    /**
     * Events carried by flowEvent; receivers branch on the concrete subclass.
     */
    sealed class UiEvent {
        class CategoryEvent(
            val categoryCode: Int,
            val extra: String,
        ) : UiEvent() {
            /**
             * Plain category events have an empty extra; requestAd is the one caller here that
             * passes "move".
             */
            constructor(categoryCode: Int) : this(categoryCode, "")
        }

        class EndOfCategoryEvent(
            val categoryCode: Int,
        ) : UiEvent() {
            /**
             * Fixed at false for every instance; nothing here sets it.
             */
            val isCompleted = false
        }

        class NoContentEvent() : UiEvent()

        class PigeonEvent(
            val startRawResId: Int,
            val repeatRawResId: Int,
            val eventName: String,
            val adText: String?,
            val unitCode: String?
        ) : UiEvent() {
            /**
             * Single-animation form: repeatRawResId is -1 and adText and unitCode are null.
             */
            constructor(
                eventName: String, startRawResId: Int
            ) : this(startRawResId, -1, eventName, null, null)
        }
    }

    /**
     * Returns every deliv_unit row flagged as emotion, one Hashtable per row, or an empty list
     * when none match.
     */
    fun getAllEmotion(): ArrayList<Hashtable<String, String>> {
        val listContents : ArrayList<Hashtable<String, String>> = ArrayList()
        var item : Hashtable<String, String>

        val query = "SELECT * FROM deliv_unit WHERE is_emotion = 1"
        val cursor = DeliveryDatabase.instance.getDatabase().rawQuery(query, null)
        // moveToFirst is false for an empty result, which skips the loop and returns the empty
        // list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                item = Hashtable()
                // get all columns
                val columns: Array<String> = cursor.columnNames
                for (key in columns) {
                    try {
                        val colIdx: Int = cursor.getColumnIndex(key)
                        if (colIdx >= 0) {
                            val res: String? = cursor.getString(colIdx)
                            CLog.d("JHCHOI_PRAY", "$key :: $res")
                            // Hashtable cannot hold null values, so null and blank columns are
                            // left out instead of being stored.
                            if (!res.isNullOrBlank()) {
                                item[key] = res.toString()
                            }
                        }
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
                listContents.add(item)
            } while (cursor.moveToNext())
        }

        cursor?.close()
        return listContents
    }

    /**
     * Builds content for one emotion unit: picks the first content after the category's stored
     * position, wrapping to the unit's first content when none follows.
     */
    fun initWithCategoryCodeOnlyEmotion(type: String, unitCode: String) {
        // type is inserted into the SQL unquoted, so it must be a numeric literal.
        val categoryCursor = DeliveryUserDbHelper.get().categoryDb.helper.readableDatabase.rawQuery(String.format("SELECT * FROM deliv_category WHERE type=%s", type), null)
        val categoryTable = CategoryDatabase.cursorToMap(categoryCursor)
        CLog.d("GHLEE", "category $categoryTable")

        // A null or empty current means start after index 0.
        val current = categoryTable["current"]
        // Example: with current 3 and unit contents at indexes 1 and 4 this picks 4; with current
        // 4 nothing follows and the fallback below picks 1. A missing category_code falls back to
        // "2".
        val query = String.format(
            "SELECT * FROM deliv_content WHERE category_code=%s AND unit_code=%s AND content_index > %d ORDER BY content_index LIMIT 1;"
            ,categoryTable.getOrDefault("category_code", "2").toString(), unitCode, if (!current.isNullOrEmpty()) current.toInt() else 0
        )

        CLog.i("JHCHOI_PRAY", "query2 : $query ")
        var cursor: Cursor? = DeliveryDatabase.instance.getDatabase().rawQuery(query, null)
        val contentMap: Hashtable<String, String> = Hashtable<String, String>()
        // Nothing lies after the current index in this unit, so the cursor is replaced with a
        // query for the unit's first content.
        if (cursor != null && cursor.count == 0) {
            // nothing after the current index in this unit: fall back to its first content
            val query2 = String.format(
                 "SELECT * FROM deliv_content WHERE category_code=%s AND unit_code=%s ORDER BY content_index LIMIT 1;"
                 , categoryTable.getOrDefault("category_code", "2").toString(), unitCode
            )
            cursor?.close()
            cursor = DeliveryDatabase.instance.getDatabase().rawQuery(query2, null)
        }

        // If even the fallback finds nothing, contentMap stays empty apart from the category
        // fields added below.
        if (cursor != null && cursor.moveToFirst()) {

            // get all columns
            val columns: Array<String> = cursor.columnNames
            for (key in columns) {
                try {
                    val colIdx: Int = cursor.getColumnIndex(key)
                    if (colIdx >= 0) {
                        val res = cursor.getString(colIdx) ?: ""
                        if (!res.isBlank()) {
                            contentMap[key] = res
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            }
        }
        cursor?.close()
        CLog.d("GHLEE", "contentMap $contentMap")
        // The category row must contain category_name and type, or these lookups throw.
        contentMap["category_name"] = categoryTable["category_name"]!!
        contentMap["category_code"] = categoryTable.getOrDefault("category_code", "2").toString()
        contentMap["type"] = categoryTable["type"]!!
        // Today's date in yyyy-MM-dd form, the same format the other loaders use.
        contentMap["date"] = SimpleDateFormat("yyyy-MM-dd").format(Date())

        // Setting content is the only output; no event is sent for this load.
        _content.value = contentMap
        CLog.d("GHLEE", "contentMap $contentMap")

    }

    /**
     * Each event is emitted from its own coroutine in viewModelScope, so callers never suspend,
     * and any pending emissions are cancelled when the view model is cleared.
     */
    fun sendEvent(event: UiEvent) {
        viewModelScope.launch {
            _flowEvent.emit(event)
        }
    }

}
