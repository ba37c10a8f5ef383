/*
 * Jackson deserializer for maps from Choice keys to BasketProductChoice values.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import com.nordevio.orderandpay.order.menu.model.Choice

class ChoicesDeserializer : MapDeserializer<Choice, BasketProductChoice>(Choice::class.java, BasketProductChoice::class.java)
