package com.nordevio.orderandpay.venues.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.Parcelize

/**
 * Model class representing a sales area.
 *
 * @property name The name of the sales area.
 * @property description The description of the sales area.
 */
@Parcelize
data class SalesArea(
    @JsonProperty("name") val name: String,
    @JsonProperty("description") val description: String?,
    @JsonProperty("salesAreaId") val salesAreaId: Int
) : Parcelable
