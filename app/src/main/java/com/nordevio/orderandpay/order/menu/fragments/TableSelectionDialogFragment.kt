/*
 * Shows a dialog where the user picks a table from a list passed in as a parcelable `Tables`
 * argument, with a search box that narrows the list by table-number prefix. `createInstance`
 * builds the fragment, and `onViewCreated` reads the tables, sets up the texts, the search field,
 * the buttons and a `TableAdapter`-backed list. Selections come back through `onItemSelected`,
 * which stores `selectedIndex`, enables the positive button and pushes the index into the adapter.
 * `filterTables` swaps the adapter's list and rebinds it.
 */
package com.nordevio.orderandpay.order.menu.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.Tables
import shared.app.core.order.TableSelectionListener
import app.ordering.client.menu.tables.adapter.TableAdapter
import app.ordering.client.menu.tables.dialog.ClearSearchClickListener
import app.ordering.client.menu.tables.dialog.SearchTextWatcher
import app.ordering.client.menu.tables.dialog.TableItemTouchListener
import app.ordering.client.callbacks.Callback
import app.order.core.SelectedTableHolder
import extensions.hide
import extensions.hideKeyboard
import extensions.show
import settings.SettingsManager
import settings.NNSettingsString
import helpers.afterTextChanged
import extensions.color
import extensions.orZero
import extensions.showKeyboard
import extensions.toast
import tracing.ButtonClickListener

class TableSelectionDialogFragment : DialogFragment(), Callback {

    /**
     * Set only in `onViewCreated` when the argument is present, so `filterTables` must not run
     * before that.
     */
    lateinit var tables: Tables
    var listener: TableSelectionListener? = null
    var callback: (() -> Unit)? = null

    /**
     * -1 means no table is picked; the positive button's enabled state and colour follow this
     * value.
     */
    var selectedIndex: Int = -1
    lateinit var tableAdapter: TableAdapter

    companion object Factory {
        /**
         * Only the tables go into the arguments bundle; the listener and callback are kept as
         * plain fields.
         */
        fun createInstance(tables: Tables, listener: TableSelectionListener?, callback: (() -> Unit)?): TableSelectionDialogFragment {
            val dialogFragment = TableSelectionDialogFragment()
            dialogFragment.listener = listener
            dialogFragment.callback = callback
            val args = Bundle()
            args.putParcelable("TABLES_EXTRA", tables)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_preference_selection, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = arguments
        // A missing or null argument sends control to the else branch, which shows an error toast
        // and pops the back stack.
        val tempTables: Tables? = args?.getParcelable("TABLES_EXTRA")
        if (tempTables != null) {
            tables = tempTables
            // The dialog takes up most of the screen height
            requireView().findViewById<ConstraintLayout>(R.id.preferences_dialog_table_selection_layout).minHeight = (SettingsManager.getInstance().screenHeight * 0.89).toInt()
            requireView().findViewById<View>(R.id.partial_preferences_table_selection_layout).show()

            requireView().findViewById<TextView>(R.id.preferences_dialog_table_selection_title).text = NNSettingsString("TableSelectionDialogTitle")
            requireView().findViewById<TextView>(R.id.dialog_table_selection_subtitle).text = NNSettingsString("TableSelectionDialogSubtitle")

            val editText: EditText = view.findViewById(R.id.dialog_table_selection_search_edit)
            val searchEndIcon: ImageView = view.findViewById(R.id.dialog_table_selection_search_end_icon)
            searchEndIcon.hide()
            editText.requestFocus()
            editText.afterTextChanged(SearchTextWatcher(editText, this))
            editText.hint = NNSettingsString("TableSelectionSearchHintText")
            searchEndIcon.setOnClickListener(ClearSearchClickListener(this))

            val positiveButton = view.findViewById<TextView>(R.id.preferences_dialog_positive_button)
            // The button starts disabled; on a fresh instance `selectedIndex` is -1, so the
            // inactive colour is used, and `orZero` yields 0 if there is no context.
            positiveButton.isEnabled = false
            positiveButton.setTextColor(positiveButton.context?.color(if (selectedIndex == -1) R.color.nwsBodyInactiveTextColor else R.color.nwsBodySgtCtrlActiveTextColor).orZero())
            positiveButton.text = NNSettingsString("TableSelectionPositiveButton")
            // The numbers 0 and 1 passed with this fragment are the only difference between the
            // positive and negative button listeners.
            positiveButton.setOnClickListener(ButtonClickListener(0, this))

            val negativeButton = view.findViewById<TextView>(R.id.preferences_dialog_negative_button)
            negativeButton.text = NNSettingsString("DialogDefaultNegativeButtonText")
            negativeButton.setOnClickListener(ButtonClickListener(1, this))

            // The adapter starts with the full list and the currently held table number as its
            // selection, or -1 if none is held.
            tableAdapter = TableAdapter(tables.tables, SelectedTableHolder.getCurrentSelectedTable()?.tableNumber ?: -1, this)

            view.findViewById<RecyclerView>(R.id.preferences_dialog_recyclerview).also {
                it.adapter = tableAdapter
            }

            view.findViewById<RecyclerView>(R.id.preferences_dialog_recyclerview).addOnItemTouchListener(TableItemTouchListener(this))

            activity?.showKeyboard()
        } else {
            NNSettingsString("TableSelectionErrorMessage").toast()
            fragmentManager?.popBackStackImmediate()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemSelected(item: Any?) {
        // The cast makes `onItemSelected` require a non-null `Int`; any other value throws here
        // before any state changes.
        item as Int
        selectedIndex = item
        requireView().findViewById<TextView>(R.id.preferences_dialog_positive_button).isEnabled = selectedIndex != -1
        requireView().findViewById<TextView>(R.id.preferences_dialog_positive_button).setTextColor(context?.color(if (selectedIndex == -1) R.color.nwsBodyInactiveTextColor else R.color.nwsBodySgtCtrlActiveTextColor).orZero())
        // The adapter's selection is updated and the whole list rebound so the highlight moves to
        // the new row.
        tableAdapter.selectedIndex = selectedIndex
        tableAdapter.notifyDataSetChanged()
        requireView().findViewById<EditText>(R.id.dialog_table_selection_search_edit).hideKeyboard()
    }

    /**
     * Filtering always starts from the full `tables.tables`, not the currently shown list, so
     * shortening the text widens the result again.
     */
    fun filterTables(text: String) {
        // Empty or whitespace-only text restores the full list.
        if (text.isBlank()) {
            tableAdapter.tables = tables.tables
            tableAdapter.notifyDataSetChanged()
        } else {
            // Keep only tables whose number starts with the typed text
            val filteredTables = tables.tables.filter { it.tableNumber.toString().startsWith(text) }
            tableAdapter.tables = filteredTables
            tableAdapter.notifyDataSetChanged()

            // An empty result still replaces the adapter's list, so the list shows nothing
            // alongside the toast.
            if (filteredTables.isEmpty())
                NNSettingsString("TableSelectionNoResultsMessage").toast()
        }
    }
}
