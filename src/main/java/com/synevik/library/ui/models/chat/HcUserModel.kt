/*
 * A mutable user record with an id and three optional contact strings that Android can carry in a
 * Parcel.
 */
package com.synevik.library.ui.models.chat

import android.os.Parcel
import android.os.Parcelable

data class HcUserModel(
    var id: Int = -1,
    var name: String? = null,
    var email: String? = null,
    var phone: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HcUserModel> = object : Parcelable.Creator<HcUserModel> {
            // Reads in the order writeToParcel writes: id, name, email, phone; changing one side
            // alone shifts every later field.
            override fun createFromParcel(parcel: Parcel) =
                HcUserModel(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString())

            override fun newArray(size: Int): Array<HcUserModel?> = arrayOfNulls(size)
        }
    }
}
