package com.nordevio.orderandpay.order.menu.model

/**
 * Availability state of a zonal menu.
 * @property [canOrder] True if ordering is enabled.
 * @property [canPlaceOrder] True if an order can be placed.
 */
data class ZonalMenuAvailability(
        val canOrder: Boolean,
        val canPlaceOrder: Boolean
) {

  /**
   * @return True if both ordering and order placement are available.
   */
  fun isAvailable(): Boolean = canOrder && canPlaceOrder

}
