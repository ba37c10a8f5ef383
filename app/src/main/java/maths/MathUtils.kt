package maths

import com.fasterxml.jackson.databind.type.CollectionType
import json.Mapper

object MathUtils {
    /** The Jackson type of a [collection] of [element]s. */
    @JvmStatic
    fun collectionType(collection: Class<out Collection<*>>, element: Class<*>): CollectionType =
        Mapper.get().typeFactory.constructCollectionType(collection, element)

    /** a * b / c + d */
    @JvmStatic
    fun multiplyDivideAdd(a: Int, b: Int, c: Int, d: Int): Int = a * b / c + d
}
