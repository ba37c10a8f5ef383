/*
 * Supplies the call-to-action background colour for the enabled submit button.
 */
package com.nordevio.orderandpay.checkout

import com.nordevio.orderandpay.R

val CtaButtonColorProvider: (() -> Int?) = {
    R.color.cta_button_background
}
