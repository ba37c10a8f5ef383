/*
 * Jackson binds the JSON status string through the constructor parameter.
 */
package com.nordevio.orderandpay.testandtrace.model

import com.fasterxml.jackson.annotation.JsonProperty

data class TestAndTraceStatus(
    @param:JsonProperty("status")
    val status: String
)
