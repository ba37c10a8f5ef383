/*
 * Jackson reads a menu option from JSON, and OptionFragment uses it as an OptionItem. Only the
 * main text has real content, looked up through NNSettingsString. Id, icons, price and the extra
 * texts are fixed values, and every option says it is in stock. The three strings go into a Parcel
 * in writeToParcel order and come back through the Parcel constructor, which CREATOR calls.
 */
package com.nordevio.orderandpay.order.menu.model

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.order.menu.orderpreferences.fragments.OptionFragment
import settings.NNSettingsString

data class Option(

        @JsonProperty("displayText")
        val displayText: String,

        @JsonProperty("freeText")
        val freeText: String,

        @JsonProperty("basketText")
        val basketText: String

) : OptionFragment.OptionItem {

    /**
     * Reads the strings in the order writeToParcel wrote them: displayText, freeText, basketText.
     * A null string makes the !! throw an exception.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
    )

    /**
     * Every instance returns -1, whatever its fields hold.
     */
    override fun id(): Long {
        return -1
    }

    override fun iconIds(): List<String> {
        return emptyList()
    }

    override fun isInStock(): Boolean {
        return true
    }

    override fun leadingIconIds(): List<String> {
        return emptyList()
    }

    /**
     * Uses displayText() rather than the raw field, so the text shown is the settings lookup with
     * the raw text as fallback.
     */
    override fun mainText(): String {
        return displayText()
    }

    override fun price(): String {
        return ""
    }

    override fun secondaryText(): String {
        return ""
    }

    override fun tertiaryText(): String {
        return ""
    }

    // Looks the text up in the settings, falling back to the raw text
    @JsonIgnore
    fun displayText(): String {
        return NNSettingsString(displayText, displayText)
    }

    fun freeText(): String {
        return freeText
    }

    /**
     * The write order here must match the read order in the Parcel constructor, or the fields come
     * back swapped.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(displayText)
        dest.writeString(freeText)
        dest.writeString(basketText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Option> = object : Parcelable.Creator<Option> {
            override fun createFromParcel(parcel: Parcel): Option {
                return Option(parcel)
            }

            override fun newArray(size: Int): Array<Option?> {
                return arrayOfNulls(size)
            }
        }
    }
}
