/*
 * Holds venues from a "venues" node and sets each one's searchName on construction by applying
 * localized find-and-replace pairs, parsed as a JSON string map, to its name; a parse failure
 * leaves no pairs, so searchName equals name.
 */
package com.nordevio.orderandpay.venues.model

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.type.MapType
import com.fasterxml.jackson.databind.type.TypeFactory
import json.Mapper
import settings.LocalizedStrings

/**
 * Model class representing array of venues within "venues" node
 *
 * @property venues List of the venues.
 */
data class VenueList(@JsonProperty("venues") val venues: List<Venue>) {

    init {
        val term = LocalizedStrings.string("SearchTermRefinement", "{}")
        val termsToRefine: Map<String, String> = try {
            val typeFactory = TypeFactory.defaultInstance()
            val type: MapType = typeFactory.constructMapType(Map::class.java,
                    String::class.java, String::class.java)
            // Blank text becomes "{}", which parses to an empty map.
            val trimmedTerm = term.ifBlank { "{}" }
            Mapper.get().readValue(trimmedTerm, type)
        } catch (exception: JsonProcessingException) {
            exception.clearLocation()
            emptyMap()
        }

        venues.forEach { venue ->
            var modifiedName = venue.name
            // Pairs apply in map order, each on the prior result: {"St.":"Saint"} turns "St. Mary"
            // into "Saint Mary".
            termsToRefine.forEach { term ->
                modifiedName = modifiedName.replace(term.key, term.value)
            }
            venue.searchName = modifiedName
        }
    }
}
