package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The structure in the [TopLevelMenu] containing supplemental data, such as allergens.
 */
data class Supplements(
        @JsonProperty(value = "allergens") val allergens: Allergens?
)
