/*
 * Represents a course header cell, expanded by default, reported as basket cell type 0.
 */
package com.nordevio.orderandpay.basket.model

import com.nordevio.orderandpay.basket.adapter.BasketCellType

class BasketCourseViewModel(
  val courseId: String = "",
  var isExpanded: Boolean = true
) : BasketCellType {

  override val basketType: Int
    get() = 0

}
