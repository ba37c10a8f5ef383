/*
 * Lets the user pick a table from a searchable list, while a presenter does the loading, filtering
 * and saving and calls back through TableSelectionView. A string selection type from the intent,
 * "0" by default, decides the back action, the secondary button's label and click, when confirm is
 * enabled, and whether a reorder goes on to the menu. onCreate stops before any loading when the
 * session has no pub or sales area; otherwise it wires the search field, list, sales-area banner
 * and buttons, then asks the presenter for tables. A choice leaves either as an OK result carrying
 * the table or through presenter.saveTableChange.
 */
package com.nordevio.orderandpay.order.tables

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.order.tables.model.Table
import helpers.afterTextChanged
import extensions.runAction
import extensions.showIf
import extensions.viewBinding
import dialogs.DialogBuilder as AlertDialogBuilder
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.basket.model.OrderedFrom
import extensions.goneIf
import extensions.hideKeyboard
import extensions.show
import extensions.toast
import settings.NNSettingsBool
import settings.NNSettingsString
import app.ordering.client.menu.tables.adapter.TableAdapter
import md.TableSelectionPresenter
import md.TableSelectionView
import com.nordevio.orderandpay.databinding.ActivityTableSelectionBinding
import session.AppSession
import session.ProductRules

class TableSelectionActivity :
    WSActivity<TableSelectionView, TableSelectionPresenter>(), TableSelectionView {

    val binding by viewBinding(ActivityTableSelectionBinding::inflate)
    /**
     * Each row tap goes to the presenter and also closes the search keyboard.
     */
    private val adapter by lazy {
        TableAdapter {
            presenter.selectedTableChanged(it)
            binding.c.hideKeyboard()
        }
    }

    private var selectionType: String = "0"

    companion object {
        // Intent extra holding the selection type
        const val SELECTION_TYPE: String = "SELECTION_TYPE"

        // Result extra holding the chosen table
        const val TABLE_NUMBER = "TABLE_NUMBER"

        fun createIntent(context: Context, type: String?): Intent =
            Intent(context, TableSelectionActivity::class.java).putExtra(SELECTION_TYPE, type)
    }

    /**
     * Reads the intent itself, so the presenter gets the same type whether or not onCreate has
     * copied it into selectionType yet.
     */
    override fun createPresenter(): TableSelectionPresenter =
        TableSelectionPresenter(intent.getStringExtra(SELECTION_TYPE) ?: selectionType, lifecycleScope)

    /**
     * Once this runs, back clears the session and the secondary button just finishes, as for type
     * "0", whatever type the intent gave.
     */
    override fun resetDefaultType() {
        this.selectionType = "0"
    }

    override fun returnToOrderLanding() {
        AppSession.resetSession()
        runAction(
            "GOTO_PUB_SELECTION"
        )
        finish()
    }

    /**
     * Type "0" clears the whole session and returns to pub selection; "6" drops basket items that
     * came from order history before the normal back.
     */
    override fun onBackPressed() {
        when (this.selectionType) {
            "0" -> returnToOrderLanding()
            "3" -> {
                runAction("GOTO_BAG")
                finish()
            }
            "6" -> {
                ProductRules.currentBasket.removeIf { tableItem ->
                    tableItem.orderedFrom == OrderedFrom.ORDER_HISTORY
                }
                super.onBackPressed()
            }
            else -> super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        this.selectionType = intent.getStringExtra(SELECTION_TYPE) ?: selectionType

        // Checked before the presenter is asked for tables, so nothing loads without both a pub
        // and a sales area.
        if (AppSession.selectedPub == null || AppSession.selectedSalesArea == null) {
            toast(NNSettingsString("AccountGeneralError"))
            finish()
            return
        }

        with(binding) {
            c.hint = NNSettingsString("TableSelectionSearchHintText")
            c.afterTextChanged { presenter.searchTables(it) }
            d.setOnClickListener { c.text.clear() }
            with(f) {
                adapter = this@TableSelectionActivity.adapter
                layoutManager = LinearLayoutManager(context)
                // Returning false lets the touch go on to the rows and to scrolling; the listener
                // only closes the keyboard.
                addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
                    // A touch on the list closes the keyboard the search opened.
                    override fun onInterceptTouchEvent(rv: RecyclerView, e: android.view.MotionEvent): Boolean {
                        binding.c.hideKeyboard()
                        return false
                    }
                })
            }
            // The sales-area banner shows only when the pub's multipleSalesAreas is true; a null
            // pub or a null flag hides it.
            with(e) {
                d.text = NNSettingsString("MenuAreasAlertTitle")
                c.text = NNSettingsString("MenuAreasAlertDescription")
                b.setOnClickListener { performAction("GOTO_SALES_AREAS") }
                showIf { AppSession.selectedPub?.multipleSalesAreas == true }
            }
            with(b) {
                text = NNSettingsString("TableSelectionPositiveButton")
                // Stays disabled until setTablesAdapter sees a selected row.
                isEnabled = false
                setOnClickListener { presenter.confirmSelection() }
            }
            // Types "0" and "5" get Browse, and every other type gets Cancel; the label is set
            // once here, even if resetDefaultType changes the type later.
            g.text = NNSettingsString(
                if (selectionType != "0" && selectionType != "5") "TableSelectionSecondaryButtonCancel" else
                    "TableSelectionSecondaryButtonBrowse"
            )
            g.setOnClickListener {
                // Browse goes on to the menu without a table; cancel goes back as back does.
                if (selectionType == "0" || selectionType == "5") finish() else onBackPressed()
            }
        }


        presenter.getTables()
        AppSession.hasViewedTableSelection = true
    }

    override fun setTablesAdapter(tableList: List<TableAdapter.TableItem>) {
        // Type "2" also keeps confirm off when the selected row is the session's current table:
        // with table 7 in session, selecting 7 gives false and selecting 9 gives true; with
        // nothing selected it stays false.
        binding.b.isEnabled = tableList.any { it.selected }
            .let {
                if (selectionType == "2")
                    if (AppSession.selectedTable?.tableNumber ==
                        tableList.firstOrNull { it.selected }?.table?.tableNumber
                    ) false else it
                else it
            }
        adapter.submitList(tableList)
    }

    /**
     * With the setting on, a dialog that can't be cancelled decides: the primary button returns
     * RESULT_OK with the table under TABLE_NUMBER, and the secondary closes with no result. With
     * it off, the presenter saves the change and no result is set.
     */
    override fun showBasketUpdatesDialog(table: Table) {
        if (NNSettingsBool("ShouldShowBasketItemUnavailable")) {
            AlertDialogBuilder(this).apply {
                setTitle(NNSettingsString("TableSelectionBasketUpdatesTitle"))
                setMessage(NNSettingsString("TableSelectionBasketUpdatesDescription"))
                setPositiveButton(NNSettingsString("TableSelectionBasketUpdatesPrimaryButtonLabel")) {
                    setResult(Activity.RESULT_OK, intent.putExtra(TABLE_NUMBER, table))
                    finish()
                }
                setNegativeButton(NNSettingsString("TableSelectionBasketUpdatesSecondaryButtonLabel")) {
                    finish()
                }
                imageView.show()
                setCancelable(false)
            }.create().show()
        } else {
            presenter.saveTableChange()
            // A reorder from the order history goes on to the menu.
            if (selectionType == "6") runAction("GOTO_CATEGORY")
            finish()
        }
    }

    override fun updateSearchCrossVisibility(searchTermIsEmpty: Boolean) {
        binding.d.goneIf { searchTermIsEmpty }
    }

    /**
     * The dialog can't be cancelled, so its one button, which closes the activity, is the only way
     * out; {MENU_NAME} in the message is replaced with menu.
     */
    override fun menuUnavailable(menu: String) {
        AlertDialogBuilder(this).apply {
            setTitle(NNSettingsString("MenuUnavailableAlertTitle"))
            setMessage(
                NNSettingsString(
                    "MenuUnavailableAlertMessage",
                    mapOf("{MENU_NAME}" to menu)
                )
            )
            setPositiveButton(NNSettingsString("MenuUnavailableAlertPrimaryButtonText")) {
                finish()
            }
            setCancelable(false)
        }.create().show()
    }
}
