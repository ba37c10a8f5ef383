/*
 * Top-level reporting response whose only field is the body key.
 */
package com.nordevio.orderandpay.staffdiscount.model

import com.fasterxml.jackson.annotation.JsonProperty

data class StaffDiscountReportingResponse(@JsonProperty("body") val body: StaffDiscountReportingBody)
