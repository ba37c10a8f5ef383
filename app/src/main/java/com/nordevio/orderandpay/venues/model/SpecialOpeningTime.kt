package com.nordevio.orderandpay.venues.model

import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty
import kotlinx.parcelize.Parcelize

/**
 * Data Class holding a header title and a list of trading times. **/
@Parcelize
data class SpecialOpeningTime(
    @JsonProperty("title") val title: String,
    @JsonProperty("dates") val dates: List<OpeningTime>
) : Parcelable
