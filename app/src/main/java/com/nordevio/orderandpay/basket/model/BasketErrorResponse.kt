/*
 * Carries an error reply read from JSON by Jackson. Detail, ingredientId and displayId may be
 * absent, so they are nullable.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonProperty

data class BasketErrorResponse(
  @JsonProperty("response") val response: String,
  @JsonProperty("code") val code: Int,
  @JsonProperty("detail") val detail: String?,
  @JsonProperty("ingredientId") val ingredientId: Long?,
  @JsonProperty("displayId") val displayId: Int?
)
