/*
 * Jackson maps JSON fields food and drinks to two wait-time strings.
 */
package com.nordevio.orderandpay.waittimes.model

import com.fasterxml.jackson.annotation.JsonProperty

data class FoodDrinkWaitTimes(
    @JsonProperty("food") val foodWaitTime: String,
    @JsonProperty("drinks") val drinkWaitTime: String
)
