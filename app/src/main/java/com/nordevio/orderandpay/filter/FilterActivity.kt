/*
 * Hosts the filter screen: onCreate reads whether the screen was opened for a search and starts
 * the presenter. setAdapter, a FilterView callback, builds the list from a flattened layout,
 * initial attributes and already-applied filters. Filter additions and removals are forwarded to
 * the presenter, and reloadRecyclerView redraws the whole list. The menu action clears every
 * selection, while the apply button posts a sticky FiltersAppliedEvent and closes the screen,
 * reporting RESULT_OK only when the screen was opened through createIntentForSearch.
 */
package com.nordevio.orderandpay.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.recyclerview.widget.LinearLayoutManager
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.database.model.SavedFilter
import com.nordevio.orderandpay.filter.model.FilterItemViewType
import com.nordevio.orderandpay.databinding.ActivityFiltersBinding
import events.FiltersAppliedEvent
import extensions.viewBinding
import filterscreen.FilterAdapter
import filterscreen.FilterPresenter
import filterscreen.FilterView
import org.greenrobot.eventbus.EventBus
import settings.NNSettingsString

class FilterActivity : WSActivity<FilterView, FilterPresenter>(),
    FilterView, FilterAdapter.Listener {

    private val binding by viewBinding(ActivityFiltersBinding::inflate)
    private lateinit var filterAdapter: FilterAdapter

    private var fromSearch: Boolean = false //if used to refine a search, return RESULT_OK on exit

    override val requiresPubManager: Boolean = true

    override fun createPresenter() = FilterPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        // Defaults to false, so a launch without the extra never sets a result on exit.
        fromSearch = intent.getBooleanExtra(FROM_SEARCH_EXTRA, false)

        presenter.init()

        with(binding.applyButton) {
            text = NNSettingsString("FilterApplyButtonText")
            // The qualifier makes the call reach the activity's apply rather than Kotlin's scope
            // function of the same name.
            setOnClickListener { this@FilterActivity.apply() }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit, menu)
        menu.setMenuText(NNSettingsString("FiltersClearAllButtonText")) {
            clearAdapterSelections()
        }
        return true
    }

    override fun setAdapter(
        filterLayout: List<FilterItemViewType>,
        initialAttributes: Map<String, Any>,
        appliedFilters: List<SavedFilter>
    ) {
        // Passes this activity as the adapter's listener, so adapter events come back to the
        // activity.
        filterAdapter = FilterAdapter(filterLayout, initialAttributes, appliedFilters, this)
        with(binding.recyclerView) {
            layoutManager = LinearLayoutManager(this@FilterActivity)
            adapter = filterAdapter
        }
    }

    override fun clearAdapterSelections() {
        // Needs setAdapter to have run first, because filterAdapter is lateinit and reading it
        // earlier throws.
        filterAdapter.clearAllSelections()
    }

    override fun apply() {
        // A sticky post keeps the event, so a subscriber that registers after this screen finishes
        // still receives it.
        EventBus.getDefault().postSticky(FiltersAppliedEvent())
        if (fromSearch) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun addFilter(filter: SavedFilter) = presenter.addFilter(filter)

    override fun removeFilter(rowId: String) = presenter.removeFilter(rowId)

    override fun reloadRecyclerView() {
        with(binding.recyclerView.adapter) {
            // The safe call skips the refresh when no adapter has been attached yet.
            this?.notifyDataSetChanged()
        }
    }

    companion object {

        private const val FROM_SEARCH_EXTRA = "is_from_search_extra"

        /**
         * The only shown way to set the extra to true.
         */
        fun createIntentForSearch(context: Context): Intent =
            Intent(context, FilterActivity::class.java).putExtra(FROM_SEARCH_EXTRA, true)
    }
}
