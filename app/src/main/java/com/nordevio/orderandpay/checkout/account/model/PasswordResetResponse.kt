package com.nordevio.orderandpay.checkout.account.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Password reset result from JSON: a message and a result string, plus the shared error fields.
 */
data class PasswordResetResponse(
        @JsonProperty("message") val message: String?,
        @JsonProperty("result") val result: String?
) : ApiResponse()
