/*
 * Describes one basket line read from JSON by Jackson. Each line's choiceLines holds nested lines
 * of the same type, so a line and its choices form a tree.
 */
package com.nordevio.orderandpay.basket.model

import com.fasterxml.jackson.annotation.JsonProperty

data class BasketLineResponse(
  @JsonProperty("ingredientId") val ingredientId: Long? = -1,
  @JsonProperty("courseId") val courseId: Int? = -1,
  @JsonProperty("displayRecordId") val displayRecordId: Int? = -1,
  @JsonProperty("id") val id: Long? = -1,
  @JsonProperty("portionTypeId") val portionTypeId: Long? = -1,
  @JsonProperty("orderDestinationId") val orderDestinationId: Int? = -1,
  @JsonProperty("tariffPrice") val tariffPrice: Double? = 0.0,
  @JsonProperty("amount") val amount: Double? = 0.0,
  @JsonProperty("choiceLines") val choiceLines: List<BasketLineResponse>? = emptyList(),
  @JsonProperty("quantity") val quantity: Int? = -1,
  @JsonProperty("promotionId") val promotionId: Int? = -1,
  @JsonProperty("messages") val messages: List<String> = emptyList()
)
