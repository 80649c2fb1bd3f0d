/*
 * Models a category row keyed by categoryCode, which can also be passed between Android components
 * as a Parcelable. writeToParcel and CREATOR.createFromParcel must share one field order: the code
 * first, then name and big-category code as strings, and each nullable Int as a 0/1 presence flag
 * followed by the value only when the flag is 1. equals and hashCode use all seven fields, so two
 * categories with the same code but different names are unequal.
 */
package net.melsara.room.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Category(
    @PrimaryKey
    val categoryCode: Int,
    val categoryIndex: Int?,
    var categoryName: String?,
    val version: Int?,
    val enable: Int?,
    val subjectCode: Int?,
    var bigCategoryCode: String?
) : Parcelable {
    /**
     * Fills subjectCode with 0 rather than null, and bigCategoryCode with null. A category built
     * here therefore never equals one whose subjectCode is null.
     */
    constructor(
        categoryCode: Int,
        categoryIndex: Int?,
        categoryName: String?,
        version: Int?,
        enable: Int?
    ) : this(categoryCode, categoryIndex, categoryName, version, enable, 0, null)

    companion object CREATOR : Parcelable.Creator<Category> {
        override fun createFromParcel(parcel: Parcel): Category {
            // Kotlin evaluates arguments left to right, so each flag is read before its value. The
            // reads must mirror writeToParcel exactly, or every later field shifts.
            return Category(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Category?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Category) {
            return false
        }
        if (categoryCode != other.categoryCode) {
            return false
        }
        if (categoryIndex != other.categoryIndex) {
            return false
        }
        if (categoryName != other.categoryName) {
            return false
        }
        if (version != other.version) {
            return false
        }
        if (enable != other.enable) {
            return false
        }
        if (subjectCode != other.subjectCode) {
            return false
        }
        if (bigCategoryCode != other.bigCategoryCode) {
            return false
        }
        return true
    }

    /**
     * Uses the usual 31-multiplier fold, with null counting as 0. categoryName and bigCategoryCode
     * are var, so changing them after insertion into a hashed set or map changes the hash.
     */
    override fun hashCode(): Int {
        var result = categoryCode.hashCode()
        result = 31 * result + (categoryIndex?.hashCode() ?: 0)
        result = 31 * result + (categoryName?.hashCode() ?: 0)
        result = 31 * result + (version?.hashCode() ?: 0)
        result = 31 * result + (enable?.hashCode() ?: 0)
        result = 31 * result + (subjectCode?.hashCode() ?: 0)
        result = 31 * result + (bigCategoryCode?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Category(category_code=$categoryCode, category_index=$categoryIndex, category_name=$categoryName, ver=$version, enable=$enable, subject_code=$subjectCode, big_category_code=${bigCategoryCode})"
    }

    /**
     * For example, Category(5, null, "A", 2, 1, 0, null) writes 5, 0, "A", 1, 2, 1, 1, 1, 0 and
     * then a null string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(categoryCode)
        if (categoryIndex == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(categoryIndex)
        }
        parcel.writeString(categoryName)
        if (version == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(version)
        }
        if (enable == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(enable)
        }
        if (subjectCode == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subjectCode)
        }
        parcel.writeString(bigCategoryCode)
    }

    override fun describeContents(): Int {
        return 0
    }

}
