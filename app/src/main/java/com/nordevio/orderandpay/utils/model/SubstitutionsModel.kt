/*
 * Jackson-mapped body with its substitution entries; body stays reassignable after mapping.
 */
package com.nordevio.orderandpay.utils.model

import com.fasterxml.jackson.annotation.JsonProperty

data class SubstitutionsModel(
    @JsonProperty("substitutions") val substitutions: List<Substitution> = emptyList(),
    @JsonProperty("body") var body: String = ""
)
