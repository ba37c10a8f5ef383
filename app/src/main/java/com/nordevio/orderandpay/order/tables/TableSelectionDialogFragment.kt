/*
 * Shows a full-height dialog that lists tables, with a search by number prefix, and passes the
 * chosen table to a TableSelectionListener. An instance must come from createInstance, which sets
 * the tables, listener and dismiss callback as plain fields. onViewCreated fills texts from
 * settings and wires the search box and buttons. It also builds a TableSelectionAdapter, which
 * reports row picks back through onItemSelected. That method stores the number, enables and
 * recolours the submit button and updates the adapter's marked row. Submit and cancel only forward
 * to the listener.
 */
package com.nordevio.orderandpay.order.tables

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.tables.model.Table
import helpers.ValueDelegate
import helpers.afterTextChanged
import extensions.show
import mb.ItemSelectedListener
import qd.TableSelectionAdapter
import androidx.recyclerview.widget.RecyclerView
import session.AppSession
import shared.app.core.order.TableSelectionListener
import ra.ScreenInfo
import settings.NNSettingsString
import extensions.color
import extensions.hide
import extensions.hideKeyboard
import extensions.showKeyboard
import extensions.then
import extensions.toast
import com.nordevio.orderandpay.databinding.TableSelectionDialogBinding

class TableSelectionDialogFragment : DialogFragment(), ItemSelectedListener<Int> {

    /**
     * Stays null until a row is picked, which keeps submit disabled; a null pick from the adapter
     * clears it again.
     */
    private var selectedTableNumber: Int? = null
    private lateinit var binding: TableSelectionDialogBinding
    private var listener: TableSelectionListener? = null
    private var onDismiss: (() -> Unit)? = null
    private var adapter: TableSelectionAdapter? = null
    /**
     * Set only by createInstance and read by onViewCreated and searchList.
     */
    private var tables: List<Table> by ValueDelegate()

    companion object {
        // Use this instead of the constructor. The values are not stored in arguments, so they
        // live on this instance only.
        fun createInstance(
            tables: List<Table>,
            listener: TableSelectionListener?,
            onDismiss: (() -> Unit)?
        ): TableSelectionDialogFragment {
            val fragment = TableSelectionDialogFragment()
            fragment.listener = listener
            fragment.onDismiss = onDismiss
            fragment.tables = tables
            return fragment
        }
    }

    // Shows all tables for a blank query, otherwise those whose number starts with it
    private fun searchList(query: String) {
        if (query.isBlank()) {
            adapter?.updateWithSearchResults(tables)
        } else {
            // Matches on the number's text, so query "1" keeps tables 1, 12 and 105 but not 21.
            val filteredTables = tables.filter { it.tableNumber.toString().startsWith(query) }
            adapter?.updateWithSearchResults(filteredTables)
            if (filteredTables.isEmpty()) {
                toast(NNSettingsString("TableSelectionNoResultsMessage"))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = TableSelectionDialogBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A restored instance has a null callback, so its dismissal calls nothing.
        this.onDismiss?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A dialog the system restores has neither the tables nor the listener, which only
        // createInstance sets, so it closes; adding the product asks for a table again.
        if (savedInstanceState != null) return dismissAllowingStateLoss()

        // Minimum height is 89% of the screen height; for example, 1920 px gives 1708.
        binding.dialogTableSelectionContainer.minHeight = ((ScreenInfo.getInstance().screenHeight * 0.89).toInt())
        binding.partialPreferencesTableSelectionLayout.show()

        binding.dialogTableSelectionTitle.text = NNSettingsString(
            "TableSelectionDialogTitle"
        )
        binding.partialPreferencesTableSelectionLayout.dialogTableSelectionSubtitle.text = NNSettingsString(
            "TableSelectionDialogSubtitle"
        )

        with(binding.partialPreferencesTableSelectionLayout) {
            dialogTableSelectionSearchEndIcon.hide()
            dialogTableSelectionSearchEdit.requestFocus()
            dialogTableSelectionSearchEdit.afterTextChanged {
                searchList(it)
                // The clear icon shows only while the box holds text.
                dialogTableSelectionSearchEndIcon.isVisible = dialogTableSelectionSearchEdit.text?.isNotEmpty() == true
            }
            dialogTableSelectionSearchEdit.hint = NNSettingsString(
                "TableSelectionSearchHintText"
            )
            // Clears the query, drops focus and hides the keyboard.
            dialogTableSelectionSearchEndIcon.setOnClickListener {
                dialogTableSelectionSearchEdit.text?.clear()
                dialogTableSelectionSearchEdit.clearFocus()
                root.hideKeyboard()
            }
        }

        // Submit starts disabled and in the inactive colour, because nothing counts as selected
        // yet.
        binding.dialogTableSelectionPositiveButton.button.apply {
            context?.let { context ->
                this.setTextColor(
                    color(
                        context,
                        (selectedTableNumber == null).then { R.color.nwsBodyInactiveTextColor }
                            ?: R.color.nwsBodySgtCtrlActiveTextColor
                    )
                )
            }
            this.text = NNSettingsString("TableSelectionPositiveButton")
            this.isEnabled = false
            // Sends the selection as it stands at click time, which may be null.
            this.setOnClickListener { listener?.onSubmit(selectedTableNumber) }
        }

        binding.dialogTableSelectionNegativeButton.button.apply {
            this.text = NNSettingsString("DialogDefaultNegativeButtonText")
            this.setOnClickListener { listener?.onCancel() }
        }

        // The adapter marks the session's current table, but that mark does not set
        // selectedTableNumber, so submit stays off until a row is tapped.
        adapter = TableSelectionAdapter(
            tables = tables,
            selectedTableNumber = AppSession.selectedTable?.tableNumber,
            listener = this
        )

        binding.dialogTableSelectionRecyclerView.also {
            it.adapter = adapter
            it.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                // A touch on the list closes the keyboard the search opened.
                override fun onInterceptTouchEvent(rv: RecyclerView, e: android.view.MotionEvent): Boolean {
                    rv.hideKeyboard()
                    // Returning false lets the list handle the touch as usual.
                    return false
                }
            })
        }

        // Opens the keyboard for the search box, which took focus above.
        activity?.let { showKeyboard(it) }
    }

    /**
     * Called by the adapter when a row is picked; name is not used.
     */
    override fun onItemSelected(item: Int?, name: String?) {
        selectedTableNumber = item
        binding.dialogTableSelectionPositiveButton.button.apply {
            // Uses the same colour rule as the initial setup, so the enabled state and the colour
            // change together.
            isEnabled = selectedTableNumber != null
            context?.let { context ->
                this.setTextColor(
                    color(
                        context,
                        (selectedTableNumber == null).then { R.color.nwsBodyInactiveTextColor }
                            ?: R.color.nwsBodySgtCtrlActiveTextColor
                    )
                )
            }
        }
        // Keeps the adapter's marked row in step with the stored selection.
        adapter?.updatePreselectedTable(selectedTableNumber)
        binding.partialPreferencesTableSelectionLayout.dialogTableSelectionSearchEdit.hideKeyboard()
    }

}
