/*
 * Binds MapSerializer to Choice keys and BasketProductChoice values.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import com.nordevio.orderandpay.order.menu.model.Choice

class ChoicesSerializer : MapSerializer<Choice, BasketProductChoice>()
