/*
 * A named group of More rows that flags the rows of the "account" section and filters out
 * email-only rows.
 */
package com.nordevio.orderandpay.more.model

import com.fasterxml.jackson.annotation.JsonProperty

import extensions.then

import preferences.PreferenceStore

data class Section(
    @param:JsonProperty("sectionName") val sectionName: String? = "",
    @JsonProperty("rows") private val _rows: List<MoreRow> = emptyList()
) {
    init {
        // Runs once at construction, so it flags the same row objects that rows returns later.
        if (sectionName == "account") {
            _rows.forEach { it.isAccountRow = true }
        }
    }

    // Rows that require an e-mail are hidden until one is stored
    val rows: List<MoreRow>
        get() {
            // Read on every access, so the list follows the stored e-mail without rebuilding the
            // section.
            val hasEmail = !PreferenceStore.getString("email").isNullOrEmpty()
            return hasEmail.then {
                _rows
            } ?: run {
                _rows.filter { !it.requiresEmail }
            }
        }
}
