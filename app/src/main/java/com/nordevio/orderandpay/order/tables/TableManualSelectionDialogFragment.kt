/*
 * Shows a dialog where the user types a table number, keeps the parsed value in
 * selectedTableNumber and hands it back through the callbacks that createInstance sets. Each text
 * change parses the field again and re-runs setupButtons, which enables or disables confirm and
 * rebinds the clicks of both buttons. Confirm passes the number to onTableSelected, and cancel
 * calls onDismiss after dismissing; both hide the keyboard first.
 */
package com.nordevio.orderandpay.order.tables

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.nordevio.orderandpay.R
import helpers.afterTextChanged
import extensions.color
import extensions.then
import settings.NNSettingsInt
import settings.NNSettingsString
import extensions.hideKeyboard
import com.nordevio.orderandpay.databinding.TableManualDialogBinding
import session.AppSession

class TableManualSelectionDialogFragment : DialogFragment() {

    companion object {
        /**
         * The callbacks are plain fields, not saved state, so a fragment the system recreates has
         * none and the ?.invoke calls do nothing.
         */
        fun createInstance(
            onTableSelected: ((number: Int?) -> Unit)?,
            onDismiss: (() -> Unit)?
        ) = TableManualSelectionDialogFragment().apply {
            this.onTableSelected = onTableSelected
            this.onDismiss = onDismiss

        }
    }

    lateinit var binding: TableManualDialogBinding
    var selectedTableNumber: Int? = null


    var onTableSelected: ((number: Int?) -> Unit)? = null
    var onDismiss: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = TableManualDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Dropping the callbacks here stops a detached dialog from calling back into whatever supplied
     * them.
     */
    override fun onDetach() {
        super.onDetach()
        onTableSelected = null
        onDismiss = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            f.text = NNSettingsString("TableManualSelectionDialogTitle")
            setupButtons()

            with(b) {
                hint = NNSettingsString("TableManualSelectionDialogHint")
                filters =
                    arrayOf(InputFilter.LengthFilter(NNSettingsInt("TableManualSelectionMaxLength")))
                requestFocus()
                afterTextChanged {
                    // A number enables the positive button; no number (or not a number) disables it.
                    selectedTableNumber = it.toIntOrNull()
                    // Re-running setupButtons on every keystroke keeps the button in step with the
                    // text; for example, "12" gives 12, while "99999999999", too big for an Int,
                    // gives null just like empty text.
                    setupButtons()
                }
            }
            with(b) {
                filters =
                    arrayOf(InputFilter.LengthFilter(NNSettingsInt("TableManualSelectionMaxLength")))
                // The length filter is set before the prefill, so setText of the session table's
                // number is cut to the same maximum; the cursor is then moved to the end.
                AppSession.selectedTable?.let {
                    setText("${it.tableNumber}")
                    setSelection(length())
                }
            }
        }
    }

    fun setupButtons() {
        with(binding.e.b) {
            // Enabling and colour come from the same null check, so the colour always matches
            // whether a click can confirm.
            isEnabled = selectedTableNumber != null
            context?.let {
                val colour = context.color(
                    (selectedTableNumber == null).then { R.color.nwsBodyInactiveTextColor }
                        ?: R.color.nwsBodySgtCtrlActiveTextColor
                )
                setTextColor(colour)
            }
            text = NNSettingsString("TableSelectionPositiveButton")
            setOnClickListener {
                binding.b.hideKeyboard()
                onTableSelected?.invoke(selectedTableNumber)
                // Confirm never calls onDismiss; only the cancel path does, and it dismisses
                // before calling it.
                dismissAllowingStateLoss()
            }
        }
        with(binding.d.b) {
            text = NNSettingsString("DialogDefaultNegativeButtonText")
            setOnClickListener {
                binding.b.hideKeyboard()
                dismissAllowingStateLoss()
                onDismiss?.invoke()
            }
        }
    }
}
