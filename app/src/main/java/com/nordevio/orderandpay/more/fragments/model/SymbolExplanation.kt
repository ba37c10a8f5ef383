/*
 * Holds the sections from the JSON "symbols" array, which is empty when the array is absent.
 */
package com.nordevio.orderandpay.more.fragments.model

import com.fasterxml.jackson.annotation.JsonProperty

data class SymbolExplanation(@JsonProperty("symbols") val sections: List<Section> = emptyList())
