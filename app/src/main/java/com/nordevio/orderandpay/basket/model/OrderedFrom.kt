package com.nordevio.orderandpay.basket.model

/**
 * Flag used to indicate where we are ordering from.
 */
enum class OrderedFrom {
    /**
     * Constant names are what name() and valueOf() use, so renaming changes them.
     */
    BUY_NOW,
    BASKET,
    ORDER_HISTORY
}
