/*
 * Converts dates to text and string lists to JSON and back for Room columns, and null passes
 * through as null in each direction.
 */
package lib.page.core

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Room column conversions shared by AffirmationDB and AffirmationUserDB. */
class Converters {
    /**
     * A time such as 07:30:15 is stored with its seconds, and milliseconds are dropped.
     */
    @TypeConverter
    fun dateToText(date: Date?): String? = date?.let { format().format(it) }

    /**
     * Malformed text throws ParseException.
     */
    @TypeConverter
    fun textToDate(text: String?): Date? = text?.let { format().parse(it) }

    @TypeConverter
    fun listToJson(list: List<String>?): String? = list?.let { Gson().toJson(it) }

    @TypeConverter
    fun jsonToList(json: String?): List<String>? =
        json?.let { Gson().fromJson(it, object : TypeToken<List<String>>() {}.type) }

    /**
     * Each call builds its own formatter because SimpleDateFormat is not thread-safe; Locale.US
     * keeps the digits ASCII.
     */
    private fun format() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
}
