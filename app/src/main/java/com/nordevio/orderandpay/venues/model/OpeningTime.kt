package com.nordevio.orderandpay.venues.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.Parcelize

/** Data class for holding a label, a date and the trading times. **/
@Parcelize
data class OpeningTime(
    @JsonProperty("label") val label: String,
    @JsonProperty("date") val date: String,
    @JsonProperty("times") val times: String
) : Parcelable
