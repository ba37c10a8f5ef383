package helpers

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A property set once by a factory; reading it before it is set (with no [initial]) throws. */
class ValueDelegate<T>(private var value: T? = null) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T =
        value ?: throw IllegalStateException("${property.name} read before it was set")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }
}

/** A property that may stay unset; it reads null until set. */
class NullableValueDelegate<T>(private var value: T? = null) : ReadWriteProperty<Any?, T?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        this.value = value
    }
}
