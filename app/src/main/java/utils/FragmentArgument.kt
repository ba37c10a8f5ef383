/*
 * Property delegates that store a fragment's value in its arguments bundle under the property's
 * name, so the value is read back from the arguments. Both delegates write the same way: they
 * create the arguments bundle on first write, then merge a one-entry bundle into it.
 */
package utils

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.core.os.bundleOf
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A fragment property kept in its arguments under the property's name; [default] when not set. */
class FragmentArgument<T : Any>(private val default: T? = null) : ReadWriteProperty<Fragment, T> {
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        thisRef.arguments?.get(property.name) as T? ?: default ?: throw IllegalStateException("argument ${property.name} not set")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        (thisRef.arguments ?: Bundle().also { thisRef.arguments = it }).putAll(bundleOf(property.name to value))
    }
}

class NullableFragmentArgument<T : Any> : ReadWriteProperty<Fragment, T?> {
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T? = thisRef.arguments?.get(property.name) as T?

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T?) {
        (thisRef.arguments ?: Bundle().also { thisRef.arguments = it }).putAll(bundleOf(property.name to value))
    }
}
