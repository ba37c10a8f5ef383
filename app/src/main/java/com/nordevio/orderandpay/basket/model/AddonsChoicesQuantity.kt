package com.nordevio.orderandpay.basket.model

/**
 * @property name String
 * @property price Double
 * @property quantity Int
 */

data class AddonsChoicesQuantity(
  val name: String,
  val price: Double,
  val quantity: Int
)
