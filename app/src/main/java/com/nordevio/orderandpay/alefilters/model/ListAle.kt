/*
 * Represents one ale parsed from JSON and lets it appear as a row in search results through
 * SearchViewInterface. The text members return the display name, description and header. The
 * venue, product, price, calories, distance and menu members return fixed values such as 0, -1, ""
 * or false. writeToParcel and CREATOR pass the eight constructor fields through a Parcel in the
 * same order, and AlesList relies on that order when parcelling whole lists.
 */
package com.nordevio.orderandpay.alefilters.model

import app.shared.util.helpers.AppHelper
import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.nordevio.orderandpay.search.adapters.SearchViewInterface

data class ListAle(
    @JsonProperty("aleId") val aleId: Long = 0,
    @JsonProperty("displayName") val displayName: String = "",
    @JsonProperty("description") val description: String = "",
    @JsonProperty("colour") val colour: Int = -1,
    @JsonProperty("abv") val abv: Double = 0.0,
    @JsonProperty("iconsToShow") val iconsToShow: List<String> = listOf(),
    @JsonProperty("leadingIcons") val leadingIcons: List<String> = listOf(),
    @JsonProperty("isActive") val isActive: Boolean = false) : Parcelable, SearchViewInterface {

    /**
     * This is set after parsing and is not written to the parcel, so an ale rebuilt by CREATOR
     * starts with an empty header. Because it is declared in the class body, data-class equals and
     * copy also leave it out.
     */
    @JsonIgnore var headerName = ""

    /**
     * The two strings are joined with no separator, e.g. "Pale" and "Hoppy" give "PaleHoppy", so a
     * query can match across the join.
     */
    override fun textToSearch(): String {
        return displayName + description
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(aleId)
        parcel.writeString(displayName)
        parcel.writeString(description)
        parcel.writeInt(colour)
        parcel.writeDouble(abv)
        parcel.writeStringList(iconsToShow)
        parcel.writeStringList(leadingIcons)
        // The Boolean travels as an int, and createFromParcel treats any nonzero value as true.
        parcel.writeInt(if (isActive) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun searchViewType(): Int = 8

    override fun aleId(): Long {
        return aleId
    }

    override fun isAleActive(): Boolean {
        return isActive
    }

    override fun mainText(): String {
        return displayName
    }

    override fun headerText(): String? {
        return headerName
    }

    override fun secondaryText(currencySymbol: String): String? {
        return description
    }

    override fun distanceValueInMiles(): Double {
        return 0.0
    }

    override fun venueId(): Long {
        return 0
    }

    override fun productId(): Long {
        return 0
    }

    override fun price(): String {
        return ""
    }

    override fun calories(): String {
        return ""
    }

    override fun shouldShowDistance(): Boolean {
        return false
    }

    override fun distanceDisplay(inMiles: Boolean, text: String): String {
        // Result is not used; ales have no distance to show
        AppHelper.instance.distanceDisplay(text)
        return ""
    }

    override fun height(): Int {
        return 0
    }

    override fun parentMenuId(): Int {
        return 0
    }

    override fun menuViewType(): Int {
        return -1
    }

    /**
     * The item always reports itself as expanded and ignores setExpanded, so ale rows never
     * collapse.
     */
    override fun isExpanded(): Boolean {
        return true
    }

    override fun setExpanded(expanded: Boolean) { }

    override fun allowCollapse(): Boolean {
        return false
    }

    override fun hasPromotionalPrice(): Boolean {
        return false
    }

    /**
     * The reads must match writeToParcel's order: a long, two strings, an int, a double, two
     * string lists, then an int. The !! operators throw if a null string or list is read.
     */
    companion object CREATOR : Parcelable.Creator<ListAle> {
        override fun createFromParcel(parcel: Parcel): ListAle {
            return ListAle(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readDouble(),
                parcel.createStringArrayList()!!,
                parcel.createStringArrayList()!!,
                parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<ListAle?> {
            return arrayOfNulls(size)
        }
    }

}
