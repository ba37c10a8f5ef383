/*
 * Models a till request with a header, a description and its choice groups. It is read from JSON
 * and passed as a Parcelable. When it is built, it copies showAlways into every group's
 * isMandatory, so groups get the same mandatory flag whether they arrive from JSON or from a
 * parcel. writeToParcel and createFromParcel mirror each other field by field, and each group is
 * handled by its own parcel methods.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.annotation.JsonProperty

data class CommonTillRequest(
        @JsonProperty("showAllways")
        val showAlways: Boolean,
        @JsonProperty("ctrHeader")
        val ctrHeader: String,
        @JsonProperty("ctrDescription")
        val ctrDescription: String,
        @JsonProperty("ctrChoiceGroups")
        val commonTillRequestChoiceGroups: List<CommonTillRequestChoiceGroup>
) : Parcelable {
    /**
     * This runs on every construction, including from createFromParcel, so showAlways overwrites
     * the isMandatory value each group read from its parcel. The group objects in the list are
     * changed in place.
     */
    init {
        commonTillRequestChoiceGroups.forEach {
            it.isMandatory = showAlways
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (showAlways) 1 else 0)
        dest.writeString(ctrHeader)
        dest.writeString(ctrDescription)
        // Size followed by each group written inline, without null markers
        dest.writeInt(commonTillRequestChoiceGroups.size)
        commonTillRequestChoiceGroups.forEach { it.writeToParcel(dest, flags) }
    }

    companion object CREATOR : Parcelable.Creator<CommonTillRequest> {

        override fun createFromParcel(source: Parcel) =
                with(source) {
                    val showAlways = readInt() != 0
                    val ctrHeader = readString()!!
                    val ctrDescription = readString()!!
                    // Each group reads exactly what its writeToParcel wrote, which keeps the
                    // stream lined up for the next group. A count of 0 gives an empty list.
                    val size = readInt()
                    val groups = ArrayList<CommonTillRequestChoiceGroup>(size)
                    repeat(size) { groups.add(CommonTillRequestChoiceGroup.CREATOR.createFromParcel(this)) }
                    CommonTillRequest(
                            showAlways,
                            ctrHeader,
                            ctrDescription,
                            groups
                    )
                }

        override fun newArray(size: Int): Array<out CommonTillRequest?> = arrayOfNulls(size)
    }
}
