package com.cyrolor.framework.nnforms.form.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A form row's rules (`formfields.FormValidation`): the value must match [regex] and equal the value of the field
 * [matchField]; a date lies between [minimumDate] and [maximumDate]. [errorSettingsKey] names the message.
 */
data class Validation(
        @JsonProperty("regex") val regex: String? = null,
        @JsonProperty("matchField") val matchField: String? = null,
        @JsonProperty("errorSettingsKey") val errorSettingsKey: String? = null,
        @JsonProperty("minimumDate") val minimumDate: String? = null,
        @JsonProperty("maximumDate") val maximumDate: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(regex, matchField, errorSettingsKey, minimumDate, maximumDate).forEach { parcel.writeString(it) }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Validation> {
        override fun createFromParcel(parcel: Parcel) =
                Validation(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<Validation?> = arrayOfNulls(size)
    }
}
