/*
 * Holds the basket's products as a mutable list. Every override here only forwards to ArrayList,
 * so lookups, size and removals behave exactly as the standard list does.
 */
package com.nordevio.orderandpay.basket.model

/**
 * The list of products in the basket.
 */
class Basket : ArrayList<BasketProduct>() {

  override fun contains(element: BasketProduct): Boolean {
    return super.contains(element)
  }

  override val size: Int
    get() = super.size

  override fun indexOf(element: BasketProduct): Int {
    return super.indexOf(element)
  }

  override fun lastIndexOf(element: BasketProduct): Int {
    return super.lastIndexOf(element)
  }

  override fun removeAt(index: Int): BasketProduct {
    return super.removeAt(index)
  }

  /**
   * This removes only the first matching element, and returns false when none matches.
   */
  override fun remove(item: BasketProduct): Boolean {
    return super.remove(item)
  }

}
