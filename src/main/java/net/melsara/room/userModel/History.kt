/*
 * Room entity for one history record (an item id, a category code and a registration time) that
 * also travels between Android components as a Parcelable; the companion creator rebuilds it by
 * reading the four constructor fields in the order writeToParcel writes them.
 */
package net.melsara.room.userModel

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity
data class History(
@PrimaryKey(autoGenerate=true)
        val id: Int,
        val item_id: Int,
        val category_code: Int,
        val reg_date: Long,
        ):Parcelable{
/**
 * Kept out of both the table and the parcel, so it is null after a parcel round trip.
 */
@Ignore
var sortOrder:Int?=null

/** The names the own-list screen reads the item id and date by. */
val itemId: Int get() = item_id
val regDate: Long get() = reg_date

override fun describeContents(): Int{
        return 0
}

override fun writeToParcel(out: Parcel,flags:Int){
        with(out){
                writeInt(id)
                writeInt(item_id)
                writeInt(category_code)
                writeLong(reg_date)
        }
}

companion object CREATOR:Parcelable.Creator<History>{
        override fun createFromParcel(parcel: Parcel):History{
                return History(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readLong())
                }

        override fun newArray(size: Int): Array<History?> {

                return arrayOfNulls(size)
                }
        }
}
