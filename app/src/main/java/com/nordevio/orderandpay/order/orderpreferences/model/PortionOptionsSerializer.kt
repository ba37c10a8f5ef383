/*
 * Binds MapSerializer to the portion choices and option types.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

class PortionOptionsSerializer : MapSerializer<PortionAdditionalChoices, PortionAdditionalOption>()
