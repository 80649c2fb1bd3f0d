/*
 * Writes a Category into a Parcel with writeToParcel, rewinds the parcel and reads the Category
 * back through CREATOR. The checks confirm that fields set to null come back as null and set
 * fields keep their values.
 */
package net.melsara.room

import lib.page.core.AppConfig
import android.os.Parcel
import net.melsara.room.model.Category
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The notification hands its Category to MainActivity as a Parcelable: nulls must survive. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AppConfig::class)
class EntityParcelTest {
    private fun roundTrip(category: Category): Category {
        val parcel = Parcel.obtain()
        category.writeToParcel(parcel, 0)
        // The read must start from position 0, where the written data begins, so the parcel is
        // rewound first.
        parcel.setDataPosition(0)
        return Category.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun categoryKeepsNullAndSetFieldsApart() {
        val withNulls = Category(7, null, "Hope", null, 1, null, null)
        assertEquals(withNulls, roundTrip(withNulls))
        val fiveField = Category(8, 2, "Joy", 3, 1)
        val back = roundTrip(fiveField)
        assertEquals(fiveField, back)
        // The five-argument Category has subjectCode 0, and that 0 must come back as 0, not as
        // null.
        assertEquals(0, back.subjectCode)
    }
}
