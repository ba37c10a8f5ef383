/*
 * Login result from JSON: the user token from the X-Auth-UserToken field, plus the user.
 */
package com.nordevio.orderandpay.checkout.account.model

import com.fasterxml.jackson.annotation.JsonProperty

data class LoginResponse(
        @JsonProperty("X-Auth-UserToken") val token: String?,
        @JsonProperty("user") val user: User?
) : ApiResponse()
