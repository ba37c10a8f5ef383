package shared.app.core.order

/** What the table dialog's buttons do: submit the table number chosen (null: none), or cancel. */
interface TableSelectionListener {
    fun onSubmit(tableNumber: Int?)
    fun onCancel()
}
