/*
 * Holds the ID of a parent ingredient and the ID of a parent display record. JSON is turned into
 * it by a custom deserializer, and it travels between Android components as a Parcelable.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable

import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize(using = ParentAttDeserializer::class)
data class ChoiceParentAttribute(
        val parentIngredientId: Long,
        val parentDisplayRecordId: Int
) : Parcelable {

    override fun describeContents() = 0

    /**
     * createFromParcel reads the long first and then the int, so this write order and that read
     * order must stay the same.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(parentIngredientId)
        dest.writeInt(parentDisplayRecordId)
    }

    companion object CREATOR : Parcelable.Creator<ChoiceParentAttribute> {

        override fun createFromParcel(source: Parcel) =
                ChoiceParentAttribute(source.readLong(), source.readInt())

        override fun newArray(size: Int): Array<out ChoiceParentAttribute?> = arrayOfNulls(size)
    }
}
