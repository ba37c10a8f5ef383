/*
 * Holds the list of strings read from the JSON key venue.
 */
package com.nordevio.orderandpay.staffdiscount.model

import com.fasterxml.jackson.annotation.JsonProperty

data class StaffDiscountReportingBodyMessages(@JsonProperty("venue") val venue: List<String>)
