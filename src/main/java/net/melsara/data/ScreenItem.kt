/*
 * Carries the data one screen needs (ad and video strings, a category code, a random index, an
 * optional Category and a required LocalContent) between Android components as a Parcelable.
 * Writing and Creator-based reading follow one fixed field order.
 */
package net.melsara.data

import android.os.Parcel
import android.os.Parcelable
import net.melsara.category.CategoryViewModel
import net.melsara.room.model.Category
import net.melsara.room.model.LocalContent

data class ScreenItem(
    val adContent: String = "",
    val videoContent: String = "",
    val screenCategoryCode: Int = CategoryViewModel.CODE_CATEGORY_ELSE,
    val randomIndex: Int = -1,
    val category: Category? = null,
    val contentData: LocalContent
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(adContent)
        parcel.writeString(videoContent)
        parcel.writeInt(screenCategoryCode)
        parcel.writeInt(randomIndex)
        // Only category gets a 0/1 presence marker; contentData is non-null, so it is written with
        // no marker and read back unconditionally.
        if (category == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            category.writeToParcel(parcel, flags)
        }
        contentData.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ScreenItem> {
        override fun createFromParcel(parcel: Parcel): ScreenItem {
            return ScreenItem(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else Category.CREATOR.createFromParcel(parcel),
                LocalContent.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ScreenItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScreenItem> = Creator()
    }
}
