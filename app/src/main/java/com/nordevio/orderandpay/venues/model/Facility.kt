package com.nordevio.orderandpay.venues.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.Parcelize

/**
 * Model class representing a venue facility.
 *
 * @property displayName The name to be displayed to the user.
 */
@Parcelize
data class Facility(
    @JsonProperty("displayName") val displayName: String,
    @JsonProperty("icon") val icon: String
) : Parcelable
