/*
 * A preferences cell model that carries one message string and passes 15 to PreferencesCellTypes.
 */
package com.nordevio.orderandpay.order.newpreferences.model

data class TopMessageCell(val message: String): PreferencesCellTypes(15)
