/*
 * Holds the Braintree token string that Jackson reads from the braintreeToken JSON field.
 */
package com.nordevio.orderandpay.account.cards.model

import com.fasterxml.jackson.annotation.JsonProperty

data class BraintreeTokenResponse(
    @JsonProperty("braintreeToken")
    val braintreeToken: String
)
