/*
 * Binds MapDeserializer to the portion choices class and the option class.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

class PortionOptionsDeserializer : MapDeserializer<PortionAdditionalChoices, PortionAdditionalOption>(PortionAdditionalChoices::class.java, PortionAdditionalOption::class.java)
