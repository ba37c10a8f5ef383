/*
 * Jackson binds a JSON object's contact field into the wrapped status.
 */
package com.nordevio.orderandpay.testandtrace.model

import com.fasterxml.jackson.annotation.JsonProperty

data class TestAndTraceResponse(
    @param:JsonProperty("contact")
    val contact: TestAndTraceStatus
)
