/*
 * Supplies the base indicator view with positions and a count taken from BannerPagerAdapter
 * instead of the pager's raw values. Without a pager or with another adapter, both go through
 * orZero.
 */
package com.nordevio.orderandpay.homescreen

import extensions.orZero

import android.content.Context
import android.util.AttributeSet

import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.banner.BannerPagerAdapter

import com.cyrolor.framework.nnviews.imaging.NNPagerIndicators

class WSBannerPagerIndicators : NNPagerIndicators {
  /**
   * These constructors only forward to NNPagerIndicators, matching the standard view constructors
   * used when inflating from layouts.
   */
  constructor(context: Context?) : super(context)
  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

  /**
   * Positions are mapped through BannerPagerAdapter. Any other adapter, or none, passes null to
   * orZero.
   */
  override fun getActualPosition(position: Int): Int = viewPager?.adapter.let { (it as? BannerPagerAdapter)?.getActualPosition(position).orZero() }
  /**
   * Found the same way as positions above, but the count comes from the adapter's actualCount.
   */
  override fun getAdapterCount(): Int = viewPager?.adapter.let { (it as? BannerPagerAdapter)?.actualCount.orZero() }
}
