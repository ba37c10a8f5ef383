/*
 * Counterpart of CommonTillRequestDeserializer: binds MapSerializer to the same group-to-choice
 * key and value types.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoiceGroup

class CommonTillRequestSerializer : MapSerializer<CommonTillRequestChoiceGroup, CommonTillRequestChoice>()
