package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Only a canOrder value of exactly 1 means true; the default 0 or any other value means false.
 */
data class ZonalMenu(

        @JsonProperty(value = "canOrder") private val _canOrder: Int = 0,

        @JsonProperty(value = "id") val id: Int = 0,

        @JsonProperty(value = "name") val name: String = ""
) {
  /** An integer property API which has a Boolean accessor provided for convenience. */
  @JsonIgnore
  val canOrder: Boolean = _canOrder == 1
}
