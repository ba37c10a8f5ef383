package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

// All parameters have defaults so a no-argument constructor is generated for deserialization
data class DietaryInformation(
        @param:JsonProperty("productName")
        val productName: String = "",

        @param:JsonProperty("pageTitle")
        val pageTitle: String = "",

        @param:JsonProperty("productDescription")
        val productDescription: String = "",

        @param:JsonProperty("tabs")
        val tabs: List<DietarySubmenuInformation> = emptyList()
)
