package com.nordevio.orderandpay.order.orderpreferences.model

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.ser.std.StdSerializer

/**
 * Writes a map as an array of {"key": ..., "value": ...} objects, which MapDeserializer reads
 * back; the keys are objects, which a JSON object's names can't be.
 */
open class MapSerializer<K, V> : StdSerializer<Map<K, V>>(Map::class.java, false) {

    override fun serialize(value: Map<K, V>, gen: JsonGenerator, provider: SerializerProvider) {
        gen.writeStartArray()
        value.forEach { (k, v) ->
            gen.writeStartObject()
            gen.writeObjectField("key", k)
            gen.writeObjectField("value", v)
            gen.writeEndObject()
        }
        gen.writeEndArray()
    }
}
