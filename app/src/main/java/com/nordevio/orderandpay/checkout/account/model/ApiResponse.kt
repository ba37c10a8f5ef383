/*
 * Base for API responses with error fields that Jackson fills and only this class can set;
 * hasError is true only when both response and code are non-null.
 */
package com.nordevio.orderandpay.checkout.account.model

import com.fasterxml.jackson.annotation.JsonProperty

private const val CODE = "code"
private const val DETAIL = "detail"
private const val RESPONSE = "response"

abstract class ApiResponse {
    @JsonProperty(CODE) var code: Int? = null
        private set

    @JsonProperty(DETAIL) var detail: String? = null
        private set

    @JsonProperty(RESPONSE) var response: String? = null
        private set

    fun hasError() = response != null && code != null
}
