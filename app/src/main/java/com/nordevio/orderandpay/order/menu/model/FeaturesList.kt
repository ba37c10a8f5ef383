/*
 * Wraps the JSON "features" array into a list of Feature, which is empty when built without one.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.annotation.JsonProperty

data class FeaturesList(
    @JsonProperty("features")
    val features: List<Feature> = emptyList()
)
