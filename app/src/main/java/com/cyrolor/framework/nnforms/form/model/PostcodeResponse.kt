/*
 * Holds a postcode lookup result that Jackson fills from the AddressList and Rows JSON fields, and
 * lets it pass between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel share one layout: the addressList flag as an int, then an int marking
 * whether rows exists, then the row count and each PostcodeRow through its own parcel methods.
 */
package com.cyrolor.framework.nnforms.form.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

data class PostcodeResponse(@JsonProperty("AddressList") var addressList : Boolean = false,
                            @JsonProperty("Rows") val rows : List<PostcodeRow>? = null) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<PostcodeResponse> {

            override fun createFromParcel(parcel: Parcel): PostcodeResponse {
                return PostcodeResponse(
                        parcel.readInt() != 0,
                        if (parcel.readInt() != 0) {
                            // rows are written as a size followed by each row, without per-item null flags
                            val size = parcel.readInt()
                            val list = ArrayList<PostcodeRow>(size)
                            repeat(size) { list.add(PostcodeRow.CREATOR.createFromParcel(parcel)) }
                            list
                        } else null
                )
            }

            override fun newArray(size: Int): Array<PostcodeResponse?> {
                return arrayOfNulls(size)
            }

        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {

        // The reader treats any nonzero int as true.
        out.writeInt(if (addressList) 1 else 0)

        if (rows == null) {
            // A 0 marker stands for null, so a null list and an empty list stay distinct: an empty
            // list writes 1 and then a size of 0.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(rows.size)
            for (row in rows) {
                row.writeToParcel(out, flags)
            }
        }
    }
}
