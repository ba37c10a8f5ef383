/*
 * Year, month and day strings that Jackson binds from the JSON keys {YY}, {MM} and {DD}; each is
 * null when its key is missing.
 */
package com.cyrolor.framework.nnforms.form.model

import com.fasterxml.jackson.annotation.JsonProperty

data class FormFields(
    @JsonProperty("{YY}")
    val year: String? = null,
    @JsonProperty("{MM}")
    val month: String? = null,
    @JsonProperty("{DD}")
    val day: String? = null
)
