/*
 * Holds the JSON menu list; at construction it drops requiresEmail entries when the stored email
 * is empty.
 */
package com.nordevio.orderandpay.more.model

import com.fasterxml.jackson.annotation.JsonProperty

import storage.Prefs

data class MoreMenu(@JsonProperty("more") private val _more: List<More> = listOf()) {
    val more: List<More> = if (Prefs.getString("email").isNotEmpty()) _more else _more.filter { !it.requiresEmail }
}
