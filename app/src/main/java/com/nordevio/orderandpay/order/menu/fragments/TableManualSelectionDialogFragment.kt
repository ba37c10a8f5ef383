/*
 * Dialog where the user types a table number by hand. Typed text goes to a TableManualTextWatcher
 * that is given this fragment, and selectedTableNumber holds the chosen number, with -1 meaning
 * none. setupButtons reads that field to enable the confirm button and choose its text colour.
 * Both buttons delegate to TableManualSelectionClickListener, which reads the field, the listener
 * and the callback back from this fragment. The listener and callback are plain fields set by
 * createInstance, not stored in the arguments bundle.
 */
package com.nordevio.orderandpay.order.menu.fragments

import a0.v.p
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.nordevio.orderandpay.R
import kotlinx.android.synthetic.main.dialog_table_manual_selection.*
import app.order.core.SelectedTableHolder
import shared.app.core.order.TableSelectionListener
import shared.app.core.order.menu.screens.TableManualTextWatcher
import settings.NNSettingsInt
import settings.NNSettingsString
import helpers.afterTextChanged

class TableManualSelectionDialogFragment : DialogFragment() {

    /**
     * -1 means none is chosen; while it is -1 the confirm button is disabled and confirm taps are
     * ignored.
     */
    internal var selectedTableNumber = -1

    var tableSelectionListener: TableSelectionListener? = null

    /**
     * Run by both buttons after the dialog is dismissed.
     */
    var dismissCallback: (() -> Unit?)? = null

    companion object {

        fun createInstance(tableSelectionListener: TableSelectionListener?, dismissCallback: (() -> Unit?)?) : TableManualSelectionDialogFragment {
            return TableManualSelectionDialogFragment().apply {
                this.tableSelectionListener = tableSelectionListener
                this.dismissCallback = dismissCallback
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_table_manual_selection, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog_table_manual_selection_title.text = NNSettingsString("TableManualSelectionDialogTitle")

        // The button state is computed from selectedTableNumber at the moment of this call.
        setupButtons()

        dialog_table_manual_selection_edit.hint = NNSettingsString("TableManualSelectionDialogHint")
        // The maximum input length comes from settings; for example, a value of 3 allows numbers
        // up to 999.
        dialog_table_manual_selection_edit.filters = arrayOf(InputFilter.LengthFilter(NNSettingsInt("TableManualSelectionMaxLength")))
        dialog_table_manual_selection_edit.requestFocus()
        // The watcher is attached before the prefill below, so setting the previous table number's
        // text also goes through it.
        dialog_table_manual_selection_edit.afterTextChanged(TableManualTextWatcher(dialog_table_manual_selection_edit, this))

        val maxLength = NNSettingsInt("TableManualSelectionMaxLength")
        dialog_table_manual_selection_edit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        if (SelectedTableHolder.selectedTable != null) {
            val tableNum = SelectedTableHolder.selectedTable?.tableNumber
            dialog_table_manual_selection_edit.setText(tableNum.toString())
            // Moves the cursor to the end of the prefilled text; for example, "12" puts it at
            // position 2.
            dialog_table_manual_selection_edit.setSelection(dialog_table_manual_selection_edit.length())
        }
    }

    internal fun setupButtons() {
        val positiveButton = dialog_table_manual_selection_positive_button as TextView
        positiveButton.isEnabled = selectedTableNumber != -1
        // If the inner expression is null, nwsBodySgtCtrlActiveTextColor is used; if the button
        // has no context, the colour is 0.
        positiveButton.setTextColor(
            positiveButton.context?.let {
                p.color(
                    it, p.then(
                        selectedTableNumber == -1,
                        R.color.nwsBodyInactiveTextColor
                    ) ?: R.color.nwsBodySgtCtrlActiveTextColor
                )
            } ?: 0
        )
        positiveButton.text = NNSettingsString("TableSelectionPositiveButton")
        // Index 0 is the confirm action; inside the run block below, this@ is needed because plain
        // this is the negative button.
        positiveButton.setOnClickListener(TableManualSelectionClickListener(0, this))
        (dialog_table_manual_selection_negative_button as TextView).run {
            text = NNSettingsString("DialogDefaultNegativeButtonText")
            setOnClickListener(TableManualSelectionClickListener(1, this@TableManualSelectionDialogFragment))
        }
    }
}
