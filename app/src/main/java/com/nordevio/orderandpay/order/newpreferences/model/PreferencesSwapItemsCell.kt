/*
 * Row model that wraps one CommonTillRequestChoiceGroup and is tagged with cell id 9 for the
 * preferences list.
 */
package com.nordevio.orderandpay.order.newpreferences.model

import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoiceGroup

data class PreferencesSwapItemsCell(
    val commonTillRequest: CommonTillRequestChoiceGroup,
): PreferencesCellTypes(uniqueId = 9)
