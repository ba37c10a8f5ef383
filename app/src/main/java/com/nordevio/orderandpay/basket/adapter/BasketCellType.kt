package com.nordevio.orderandpay.basket.adapter

import androidx.annotation.Keep

/**
 * Marks which type of basket cell an item represents.
 */
@Keep
interface BasketCellType {
  /**
   * BasketCourseViewModel always reports 0 here, whatever its courseId.
   */
  val basketType: Int
}
