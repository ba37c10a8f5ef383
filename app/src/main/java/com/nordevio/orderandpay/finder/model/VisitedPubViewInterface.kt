/*
 * Wraps another search item and forwards every call to it unchanged, except that it reports its
 * own search view type. This lets a venue that is already a search result be shown with a
 * different row layout without copying its data.
 */
package com.nordevio.orderandpay.finder.model

import app.core.search.Search

class VisitedPubViewInterface(val venue: Search.Item) : Search.Item {

  override fun distanceDisplay(isMilesPreferred: Boolean, format: String): String = venue.distanceDisplay(isMilesPreferred, format)

  override fun secondaryText(format: String): String = venue.secondaryText(format)

  override fun calories(): String = venue.calories()

  override fun distanceValueInMiles(): Double = venue.distanceValueInMiles()

  override fun height(): Int = venue.height()

  override fun mainText(): String = venue.mainText()

  override fun menuViewType(): Int = venue.menuViewType()

  override fun parentMenuId(): Int = venue.parentMenuId()

  override fun price(): String = venue.price()

  override fun productId(): Long = venue.productId()

  /**
   * A fixed value of 6 replaces the wrapped item's view type; it is the only member that does not
   * forward.
   */
  override fun searchViewType(): Int = 6

  override fun shouldShowDistance(): Boolean = venue.shouldShowDistance()

  override fun venueId(): Long = venue.venueId()
}
