package mb

/** Told of the item chosen in a list (null: none), with its name. */
interface ItemSelectedListener<T> {
    fun onItemSelected(item: T?, name: String?)
}
