/*
 * Pairs a Content with the subject code, category code and content index it was reached under. The
 * class can cross component boundaries as a Parcelable. Its parcel holds three flagged nullable
 * Ints followed directly by the Content's own fields, with no type marker. The Content is
 * therefore rebuilt by calling Content.createFromParcel on the same parcel at the current
 * position. This contentIndex is separate from content.contentIndex, and both take part in
 * equality.
 */
package net.melsara.room.model

import android.os.Parcel
import android.os.Parcelable

class LocalContent(
    val subjectCode: Int?,
    val categoryCode: Int?,
    val contentIndex: Int?,
    val content: Content
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<LocalContent> {
        override fun createFromParcel(parcel: Parcel): LocalContent {
            // The three flagged ints must be read before Content.createFromParcel. That call
            // continues from the current parcel position and expects the Content fields to come
            // next.
            return LocalContent(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                Content.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<LocalContent?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalContent) {
            return false
        }
        if (subjectCode != other.subjectCode) {
            return false
        }
        if (categoryCode != other.categoryCode) {
            return false
        }
        if (contentIndex != other.contentIndex) {
            return false
        }
        // Delegates to Content.equals, which also compares the nested contentIndex and image
        // strings.
        if (content != other.content) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = subjectCode?.hashCode() ?: 0
        result = 31 * result + (categoryCode?.hashCode() ?: 0)
        result = 31 * result + (contentIndex?.hashCode() ?: 0)
        result = 31 * result + content.hashCode()
        return result
    }

    override fun toString(): String {
        return "LocalContent(subject_code=$subjectCode, category_code=$categoryCode, content_index=$contentIndex, content=$content)"
    }

    /**
     * For example, LocalContent(3, null, 7, c) writes 1, 3, 0, 1, 7 and then c's own fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (subjectCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subjectCode)
        }
        if (categoryCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(categoryCode)
        }
        if (contentIndex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(contentIndex)
        }
        // Writes the Content inline instead of as a nested Parcelable. It must stay last, since
        // createFromParcel reads it last by calling Content.createFromParcel directly.
        content.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

}
