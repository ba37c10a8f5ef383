package typeutil

import com.fasterxml.jackson.databind.JavaType
import com.fasterxml.jackson.databind.type.TypeFactory

/** The Jackson type of a [collection] of [element]s, for reading a JSON array. */
fun collectionType(collection: Class<out Collection<*>>, element: Class<*>): JavaType =
    TypeFactory.defaultInstance().constructCollectionType(collection, element)
