/*
 * A content language passed between activities as a Parcelable, written and read as id, name and
 * regional_name in that order.
 */
package com.eldarel.videostreaming.models

import android.os.Parcel
import android.os.Parcelable

data class Language(val id: Int, val name: String, val regional_name: String) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(regional_name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Language> {
        /**
         * A null string read back becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel) =
            Language(parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "")

        override fun newArray(size: Int) = arrayOfNulls<Language>(size)
    }
}
