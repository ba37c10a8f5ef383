/*
 * Holds one venue's basket, with its products kept as one string.
 */
package com.nordevio.orderandpay.database.model

data class DatabaseBasket (

    val venueId: Long,

    var timestamp: Long,
    var basketProducts: String )
