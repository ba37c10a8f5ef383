/*
 * Holds one course read by Jackson from JSON; defaults are id -1, an empty name and expanded, and
 * only the expanded flag can change.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonProperty

data class CoursesModel(
        @JsonProperty("value") val courseId: Int = -1,
        @JsonProperty("displayString") val courseName: String = "",
        @JsonProperty("expanded") var isExpanded: Boolean = true
)
