/*
 * Holds one venue's details, parsed from JSON by Jackson, with each property bound to its JSON key
 * through @JsonProperty. Kotlin defaults fill any argument left out: an empty string, zero, false
 * or an empty list, except specialTimes, which defaults to null. Most properties are read-only,
 * but isCurrentlyOpen, openToday and closeToday are var, so they can be reassigned after parsing.
 * isClosed folds three closure flags into one answer.
 */
package com.nordevio.orderandpay.pubdetails.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key and the property name can differ: historyURL reads the key historyUrl, so renaming
 * a property leaves its key unchanged. The nullable types still allow an explicit JSON null past
 * the defaults, so callers must handle null.
 */
data class VenueDetails(
    @JsonProperty("name") val name: String? = "",
    @JsonProperty("venueId") val venueId: Int? = 0,
    @JsonProperty("isHotel") val isHotel: Boolean = false,
    @JsonProperty("isPubInHotel") val isPubInHotel: Boolean = false,
    @JsonProperty("telephone") val telephone: String? = "",
    @JsonProperty("hotelTelephone") val hotelTelephone: String? = "",
    @JsonProperty("salesAreaId") val salesAreaId: Int? = 0,
    @JsonProperty("isAirport") val isAirport: Boolean = false,
    @JsonProperty("currency") val currency: String? = "",
    @JsonProperty("iOrderId") val iOrderId: Int? = 0,
    @JsonProperty("venueCanOrder") val venueCanOrder: Boolean = false,
    @JsonProperty("canPlaceOrder") val canPlaceOrder: Boolean = false,
    @JsonProperty("long") val long: Double? = 0.0,
    @JsonProperty("lat") val lat: Double? = 0.0,
    @JsonProperty("country") val country: String? = "",
    @JsonProperty("town") val town: String? = "",
    @JsonProperty("postcode") val postcode: String? = "",
    @JsonProperty("line1") val line1: String? = "",
    @JsonProperty("line2") val line2: String? = "",
    @JsonProperty("line3") val line3: String? = "",
    @JsonProperty("county") val county: String? = "",
    @JsonProperty("pubIsClosed") val pubIsClosed: Boolean = false,
    @JsonProperty("isCurrentlyOpen") var isCurrentlyOpen: Boolean = false,
    @JsonProperty("pubIsTempClosed") val pubIsTempClosed: Boolean = false,
    @JsonProperty("comingSoon") val comingSoon: Boolean = false,
    @JsonProperty("openToday") var openToday: String? = "",
    @JsonProperty("closeToday") var closeToday: String? = "",
    @JsonProperty("hotelPromoText") val hotelPromoText: String? = "",
    @JsonProperty("openingTimes") val openingTimes: List<VenueDetailsOpeningTimes>? = emptyList(),
    @JsonProperty("overlayMessage") val overlayMessage: String? = "",
    @JsonProperty("hotelOverlayMessage") val hotelOverlayMessage: String? = "",
    @JsonProperty("hotelUrl") val hotelUrl: String? = "",
    @JsonProperty("specialTimes") val specialTimes: List<VenueDetailsSpecialOpeningTimes>? = null,
    @JsonProperty("history") val history: String? = "",
    @JsonProperty("historyUrl") val historyURL: String? = "",
    @JsonProperty("facilities") val facilities: List<VenueDetailsFacilities>? = emptyList(),
    @JsonProperty("hotelFacilities") val hotelFacilities: List<VenueDetailsFacilities>? = emptyList(),
    @JsonProperty("images") val images: List<String>? = emptyList(),
    @JsonProperty("hotelImages") val hotelImages: List<String>? = emptyList(),
    @JsonProperty("hotelBookingUrl") val hotelBookingUrl: String? = "",
) {
    // True if any of pubIsClosed, pubIsTempClosed or comingSoon is set. For example, comingSoon
    // true with the other two false gives true. isCurrentlyOpen and the opening times are not
    // consulted, so a venue with all three flags false is not closed here, even outside its hours.
    fun isClosed() = pubIsClosed || pubIsTempClosed || comingSoon
}
