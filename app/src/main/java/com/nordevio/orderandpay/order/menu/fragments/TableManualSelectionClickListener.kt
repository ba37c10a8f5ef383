/*
 * Handles clicks on the manual table dialog's buttons, choosing the action by the index given when
 * the listener was built. Confirming does nothing until selectedTableNumber is no longer -1; it
 * then stores the table, notifies the listener, dismisses and runs dismissCallback. Cancelling
 * only hides the keyboard and dismisses. Any other index does nothing.
 */
package com.nordevio.orderandpay.order.menu.fragments

import android.view.View
import com.nordevio.orderandpay.order.menu.model.Table
import kotlinx.android.synthetic.main.dialog_table_manual_selection.*
import app.order.core.SelectedTableHolder
import extensions.hideKeyboard

// Index 0 confirms the entered table number, index 1 cancels the dialog
class TableManualSelectionClickListener(
    private val index: Int,
    private val fragment: TableManualSelectionDialogFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (index) {
            0 -> run {
                // -1 means no table number has been entered, so the confirm tap is ignored.
                if (fragment.selectedTableNumber != -1) {
                    fragment.dialog_table_manual_selection_edit.hideKeyboard()
                    // The table is stored before tableSelected runs, so the listener already sees
                    // the new selection.
                    SelectedTableHolder.setCurrentSelectedTable(Table(tableNumber = fragment.selectedTableNumber))
                    fragment.tableSelectionListener?.tableSelected()
                    fragment.dismissAllowingStateLoss()
                    fragment.dismissCallback?.invoke()
                }
            }
            1 -> run {
                fragment.dialog_table_manual_selection_edit.hideKeyboard()
                fragment.dismissAllowingStateLoss()
                fragment.dismissCallback?.invoke()
            }
        }
    }

}
