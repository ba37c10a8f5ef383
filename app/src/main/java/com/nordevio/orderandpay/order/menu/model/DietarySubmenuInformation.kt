package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

// All parameters have defaults so a no-argument constructor is generated for deserialization
data class DietarySubmenuInformation(
        @param:JsonProperty("tabTitle")
        val tabTitle: String = "",

        @param:JsonProperty("tabHTML")
        val tabHTML: String = ""
)
