/*
 * Jackson mapping of a reporting body with a code, a message and a nested messages object, all
 * declared non-null.
 */
package com.nordevio.orderandpay.staffdiscount.model

import com.fasterxml.jackson.annotation.JsonProperty

data class StaffDiscountReportingBody(
    @JsonProperty("code") val code: String,
    @JsonProperty("message") val message: String,
    @JsonProperty("messages") val messages: StaffDiscountReportingBodyMessages
)
