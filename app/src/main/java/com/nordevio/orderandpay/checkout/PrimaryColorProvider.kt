/*
 * Supplies the primary colour for the enabled submit text and icon.
 */
package com.nordevio.orderandpay.checkout

import com.nordevio.orderandpay.R

val PrimaryColorProvider: (() -> Int?) = {
    R.color.colorPrimary
}
