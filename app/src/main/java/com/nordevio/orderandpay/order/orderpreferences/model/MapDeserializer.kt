/*
 * Turns a JSON array of key/value objects into a Kotlin map. The stored Class tokens tell the
 * mapper which type to build for each side, and subclasses fix those types.
 */
package com.nordevio.orderandpay.order.orderpreferences.model

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.TreeNode
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import json.Mapper as JsonFileWriter
import java.io.IOException

open class MapDeserializer<K, V>(
    private val key: Class<K>,
    private val value: Class<V>
) : StdDeserializer<Map<K, V>>(Map::class.java) {

    // Reads an array of {"key": ..., "value": ...} objects, skipping entries that resolve to null
    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Map<K, V> {
        val mapper = JsonFileWriter.get()
        val json: TreeNode = p.codec.readTree(p)
        // Each element of the parsed array becomes one pair. For example, [{"key":k1,"value":v1}]
        // yields one pair.
        return (json as Iterable<JsonNode>)
            .map {
                mapper.treeToValue(it.get("key"), key) to mapper.treeToValue(it.get("value"), value)
            }
            .filter { it.first != null && it.second != null }
            .toMap()
    }
}
