package com.nordevio.orderandpay.checkout.account.model

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Wraps the list of stored cards read from JSON, alongside the shared error fields.
 */
data class SavedCardsResponse(
        @JsonProperty("cards") val cards: List<SavedCard>?
) : ApiResponse()
