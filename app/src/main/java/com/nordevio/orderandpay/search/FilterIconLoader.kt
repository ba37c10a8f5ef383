package com.nordevio.orderandpay.search

import android.widget.ImageView
import com.nordevio.orderandpay.base.WSActivity

/** The search toolbar's filter icon: active while filters are set. */
object FilterIconLoader {
    fun loadFilterIcon(icon: ImageView, hasFilters: Boolean) =
        icon.setImageResource(if (hasFilters) WSActivity.FILTER_ICON_CLOSED else WSActivity.FILTER_ICON_OPEN)
}
