/*
 * Holds one affirmation entry, built from an optional title, two serializable values and
 * Room-backed Content and History records, and passes it between Android components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must handle the fields in the same order,
 * and Android uses CREATOR to rebuild the object.
 */
package net.melsara.data

import android.os.Parcel
import android.os.Parcelable
import lib.page.core.am3
import lib.page.core.r73
import net.melsara.room.model.Content
import net.melsara.room.userModel.History

data class AffirmationItem(
    val title: String? = null,
    val myContent: r73? = null,
    val content: Content? = null,
    val history: History? = null,
    var property: am3? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeSerializable(myContent)
        // A 0/1 marker comes before each nullable nested Parcelable so the reader knows whether to
        // call its CREATOR; a null content writes only the 0.
        if (content == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            content.writeToParcel(parcel, flags)
        }
        if (history == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            history.writeToParcel(parcel, flags)
        }
        parcel.writeSerializable(property)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<AffirmationItem> {
        override fun createFromParcel(parcel: Parcel): AffirmationItem {
            // Arguments are read in exactly the order writeToParcel wrote them, and reordering
            // either side would shift every later read.
            return AffirmationItem(
                parcel.readString(),
                parcel.readSerializable() as r73?,
                if (parcel.readInt() == 0) null else Content.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else History.CREATOR.createFromParcel(parcel),
                parcel.readSerializable() as am3?,
            )
        }

        override fun newArray(size: Int): Array<AffirmationItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AffirmationItem> = Creator()
    }
}
