/*
 * Enumerates three request states: NONE, ADD and REMOVE.
 */
package com.nordevio.orderandpay.order.menu.model

enum class RequestState {
    NONE,
    ADD,
    REMOVE
}
