/*
 * Builds a ChoiceParentAttribute from a JSON object, or returns null when either field is missing
 * or has the wrong number type.
 */
package com.nordevio.orderandpay.order.menu.model

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

class ParentAttDeserializer : JsonDeserializer<ChoiceParentAttribute>() {
    @Throws(IOException::class)
    override fun deserialize(
        p: JsonParser?,
        ctxt: DeserializationContext?
    ): ChoiceParentAttribute? {
        val codec = p?.codec
        // A null parser or codec yields a null node, which makes both ids null and the result
        // null.
        val node: JsonNode? = if (p != null && codec != null) codec.readTree<JsonNode>(p) else null

        val parentIngredientId: Long? = node?.get("parentIngredientId")?.takeIf {
            it.isIntegralNumber && it.canConvertToLong()
        }?.asLong()

        // isInt rejects strings, decimals and integers too large for Int, so
        // {"parentIngredientId": 7, "parentDisplayRecordId": "3"} returns null.
        val parentDisplayRecordId: Int? = node?.get("parentDisplayRecordId")?.takeIf {
            it.isInt
        }?.asInt()

        return if (parentIngredientId != null && parentDisplayRecordId != null) {
            ChoiceParentAttribute(parentIngredientId, parentDisplayRecordId)
        } else {
            null
        }
    }
}
