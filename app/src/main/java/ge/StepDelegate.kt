package ge

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds the step a product-options page shows. The page's factory sets it; reading it before then
 * is a programming error and throws.
 */
class StepDelegate<S> : ReadWriteProperty<Any?, S> {

    private var value: S? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): S =
        value ?: throw IllegalStateException("${property.name} read before it was set")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: S) {
        this.value = value
    }
}
