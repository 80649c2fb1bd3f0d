/*
 * Models one affirmation content row keyed by contentId, with a main text, one sub text, five
 * image strings and an enable flag. It also travels as a Parcelable. contentIndex is not a column,
 * so it is lost on a database round trip, but it is written to parcels and counts in equals and
 * hashCode. The parcel layout is the id, seven strings, then enable and contentIndex, each as a
 * 0/1 flag plus value.
 */
package net.melsara.room.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
class Content(
    @PrimaryKey
    var contentId: Int,
    var mainContent: String?,
    var subContent1: String?,
    var image1: String?,
    var image2: String?,
    var image3: String?,
    var image4: String?,
    var image5: String?,
    var enable: Int?,
    @Ignore
    var contentIndex: Int?
) : Parcelable {

    /**
     * Leaves contentIndex at 1 rather than null. Two contents with the same stored columns are
     * therefore equal only if both came through this path or share the same index.
     */
    constructor(
        contentId: Int,
        mainContent: String?,
        subContent1: String?,
        image1: String?,
        image2: String?,
        image3: String?,
        image4: String?,
        image5: String?,
        enable: Int?
    ) : this(contentId, mainContent, subContent1, image1, image2, image3, image4, image5, enable, 1)

    /**
     * Chains through the nine-argument constructor, giving id 0, all strings and enable null, and
     * contentIndex 1.
     */
    constructor() : this(0, null, null, null, null, null, null, null, null)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Includes the ignored contentIndex. A Content rebuilt from a parcel with index 3 is unequal
     * to the same row loaded with index 1.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Content) {
            return false
        }
        if (contentId != other.contentId) {
            return false
        }
        if (mainContent != other.mainContent) {
            return false
        }
        if (subContent1 != other.subContent1) {
            return false
        }
        if (image1 != other.image1) {
            return false
        }
        if (image2 != other.image2) {
            return false
        }
        if (image3 != other.image3) {
            return false
        }
        if (image4 != other.image4) {
            return false
        }
        if (image5 != other.image5) {
            return false
        }
        if (enable != other.enable) {
            return false
        }
        if (contentIndex != other.contentIndex) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = contentId.hashCode()
        result = 31 * result + (mainContent?.hashCode() ?: 0)
        result = 31 * result + (subContent1?.hashCode() ?: 0)
        result = 31 * result + (image1?.hashCode() ?: 0)
        result = 31 * result + (image2?.hashCode() ?: 0)
        result = 31 * result + (image3?.hashCode() ?: 0)
        result = 31 * result + (image4?.hashCode() ?: 0)
        result = 31 * result + (image5?.hashCode() ?: 0)
        result = 31 * result + (enable?.hashCode() ?: 0)
        result = 31 * result + (contentIndex?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Content(id=$contentId, main_content=$mainContent, sub_content1=$subContent1, image1=$image1, image2=$image2, image3=$image3, image4=$image4, image5=$image5, enable=$enable, content_index=$contentIndex)"
    }

    /**
     * For example, id 9 with strings s1..s7, enable null and contentIndex 1 writes 9, s1..s7, 0,
     * 1, 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(contentId)
        parcel.writeString(mainContent)
        parcel.writeString(subContent1)
        parcel.writeString(image1)
        parcel.writeString(image2)
        parcel.writeString(image3)
        parcel.writeString(image4)
        parcel.writeString(image5)
        // enable and contentIndex are mutable properties, so Kotlin cannot smart-cast them after a
        // null check. A local copy lets writeInt take a non-null Int.
        val enable = this.enable
        if (enable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(enable)
        }
        val contentIndex = this.contentIndex
        if (contentIndex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(contentIndex)
        }
    }

    companion object CREATOR : Parcelable.Creator<Content> {
        /**
         * Must read in the same order writeToParcel writes. LocalContent also calls this
         * mid-parcel, so it must consume exactly the fields Content writes and no more.
         */
        override fun createFromParcel(parcel: Parcel): Content {
            return Content(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Content?> {
            return arrayOfNulls(size)
        }
    }

}
