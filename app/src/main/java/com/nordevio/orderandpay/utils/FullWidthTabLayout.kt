/*
 * A TabLayout that, after each tab is added, gives every tab view in its first child a layout
 * weight of 1, so all tabs share the width equally.
 */
package com.nordevio.orderandpay.utils

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.material.tabs.TabLayout

class FullWidthTabLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet
) : TabLayout(context, attrs) {

  override fun addTab(tab: Tab, position: Int, setSelected: Boolean) {
    super.addTab(tab, position, setSelected)
    // This relies on child 0 being the tab strip and on its children holding LinearLayout params;
    // otherwise the casts throw.
    val layout = getChildAt(0) as ViewGroup
    val tabCount = tabCount

    // Give every tab an equal share of the width
    for (i in 0 until tabCount) {
      val child = layout.getChildAt(i)
      val params = child.layoutParams as LinearLayout.LayoutParams
      params.weight = 1F
      child.layoutParams = params
    }
  }
}
