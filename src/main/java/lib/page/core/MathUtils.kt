package lib.page.core

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

object MathUtils {
    /** Epoch millis in the device time zone with the given pattern, e.g. "yyyy-MM-dd HH". */
    @JvmStatic
    fun formatDate(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    @JvmStatic
    fun format(millis: Long, pattern: String): String = formatDate(millis, pattern)

    /**
     * Today's time for "HH:mm" in epoch millis: the first millisecond of that minute when
     * isStart, else its last, so an end time of "22:30" still includes 22:30:59.
     */
    @JvmStatic
    fun parseTime(hhmm: String, isStart: Boolean): Long {
        val parts = hhmm.trim().split(":")
        val cal = Calendar.getInstance()
        cal.set(Calendar.HOUR_OF_DAY, parts[0].toInt())
        cal.set(Calendar.MINUTE, parts[1].toInt())
        cal.set(Calendar.SECOND, if (isStart) 0 else 59)
        cal.set(Calendar.MILLISECOND, if (isStart) 0 else 999)
        return cal.timeInMillis
    }

    /** Rounds half up to the nearest Int, e.g. 20.5 gives 21. */
    @JvmStatic
    fun roundToInt(value: Double): Int = value.roundToInt()

    /** Starts a Glide load of the path for the target view; the caller adds options and calls into. */
    @JvmStatic
    fun loadImage(requestManager: RequestManager, path: String, target: ImageView): RequestBuilder<Drawable> =
        requestManager.load(path)

    /** The error's message, or its class name when it has none (div error lists). */
    @JvmStatic
    fun summary(e: Throwable): String = e.message ?: e.javaClass.simpleName

    /** The key that counts a div card's sight action: the card's log id and the action's. */
    @JvmStatic
    fun logKey(view: com.yandex.div.core.view2.Div2View, logId: String): String = view.logId + "/" + logId
}
