/*
 * Runs the menu search screen: createIntent starts it in MENUS mode with an optional term, and the
 * presenter sends results back through updateMenuAdapter and the filter summary through
 * setFiltersStickyRow. A single adapter feeds both the main list and the results list. The toolbar
 * filter icon, the edit-filter button and the no-results button all open the filter screen through
 * filterLauncher, and an OK result makes the presenter reload the search. When there is no
 * selected pub, a dialog that cannot be dismissed sends the user to pick one and closes this
 * screen.
 */
package com.nordevio.orderandpay.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.filter.FilterActivity
import ui.closeKeyboardOnScroll
import extensions.gone
import extensions.show
import extensions.showIf
import extensions.showKeyboard
import settings.NNSettingsString
import xd.MenuSearchPresenter
import xd.MenuSearchView
import session.AppSession
import yd.MenuSearchAdapter
import searchadapter.SearchableItem

/**
 * Menu search activity.
 */
class MenuSearchActivity : BaseSearchActivity<MenuSearchView, MenuSearchPresenter>(), MenuSearchView {

  companion object {
    /**
     * Creates an Intent that starts this activity
     * @param context [Context] The Context to create an Intent of [MenuSearchActivity] from
     * @param searchTerm [String] search term for this search
     */
    fun createIntent(context: Context, searchTerm: String?): Intent =
      Intent(context, MenuSearchActivity::class.java)
        .putExtra("search_mode_extra", WSActivity.SearchMode.MENUS)
        .putExtra("search_term", searchTerm)
  }

  /**
   * Created lazily, so it is first built in onCreate after super.onCreate has run. Both recycler
   * views share this one instance, so setting its items updates both lists.
   */
  private val adapter: MenuSearchAdapter by lazy { MenuSearchAdapter(presenter, presenter) }

  /**
   * Registered as a field initializer because the Activity Result API requires registration before
   * the activity starts. Only RESULT_OK reloads the search; a cancelled filter screen leaves the
   * current results as they are.
   */
  private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    if (it.resultCode == Activity.RESULT_OK) {
      presenter.reloadSearchAfterFilterChanges()
    }
  }

  private fun openFilter() {
    filterLauncher.launch(FilterActivity.createIntentForSearch(this))
  }

  /**
   * This is a second route to the same reload, taken only for request code 1908 with an OK result.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == 1908 && resultCode == Activity.RESULT_OK) {
      presenter.reloadSearchAfterFilterChanges()
    }
  }

  override fun createPresenter(): MenuSearchPresenter {
    return MenuSearchPresenter()
  }

  override fun onBackPressed() {
    // While menu results are shown, back returns the user to the search history with an empty
    // query and the keyboard open, instead of leaving the screen.
    if (searchMode == WSActivity.SearchMode.MENUS && isDisplayingResult) {
      clearEditText()
      resetEditTextStyle()
      updateMenuAdapter(presenter.searchHistoryList)
      searchToolbar.searchEditText.showKeyboard()
    } else {
      super.onBackPressed()
    }
  }

  override fun onClick(view: View?) {
    super.onClick(view)
    // A null view returns at once. Only the filter icon is handled here; super.onClick has already
    // had the click.
    when (view?.id ?: return) {
      searchToolbar.searchFilterIcon.id -> openFilter()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding.recyclerView.also { recyclerView ->
      recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
      recyclerView.adapter = adapter
      // Only the main list closes the keyboard on scroll; the results list does not.
      recyclerView.closeKeyboardOnScroll()
    }
    binding.resultsLayout.resultsRecycler.also { recyclerView ->
      recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
      recyclerView.adapter = adapter
    }
    binding.searchNoResultsFilterResultsPartialLayout.noResultsButton.setOnClickListener { _ ->
      openFilter()
    }
    binding.searchNoResultsFilterResultsPartialLayout.noResultsTitle.text = NNSettingsString("FilterNoResultsTitle")
    binding.searchNoResultsFilterResultsPartialLayout.noResultsDescription.text = NNSettingsString("FilterNoResultsDescription")
    binding.searchNoResultsFilterResultsPartialLayout.noResultsButton.text = NNSettingsString("FilterNoResultsButtonText")

    binding.filterEditButton.text = NNSettingsString("MenuSearchActiveFilterHeaderEditButtonText")
    binding.filterEditButton.setOnClickListener { openFilter() }

    // Without a selected pub the user is asked to pick one and this screen is closed.
    AppSession.selectedPub?.let {
      // Happy days, do nothing, continue.
    } ?: showDialog {
      setTitle(NNSettingsString("NoSelectedVenueMenuSearchTitle"))
      setMessage(NNSettingsString("NoSelectedVenueMenuSearchMessage"))
      setPositiveButton(NNSettingsString("NoSelectedVenueAlertPositiveButton")) {
        performAction("GOTO_ORDER_LANDING")
        finish()
      }
      // Because the dialog cannot be cancelled, its positive button is the only way out, and that
      // button navigates away before finishing.
      setCancelable(false)
    }
  }

  override fun onResume() {
    super.onResume()
    baseBinding.basketFab.also {
      // This runs on every resume, so the basket button's visibility follows the basket state each
      // time the screen returns.
      checkBasketVisibilityBottom(it)
    }
  }

  override fun setFiltersStickyRow(showFiltersHeader: Boolean, caloriesValue: String, filteredTerms: List<String>) {
    // The header text below is set even when the group is hidden. Example: terms ["Vegan", "Nuts"]
    // with caloriesValue "500" fill {ACTIVE_FILTERS} with "Vegan, Nuts" and {NUMBER} with "500".
    binding.searchFilterHeaderGroup.showIf { showFiltersHeader }
    binding.activeFiltersText.text = NNSettingsString(
      "MenuSearchActiveFilterHeaderLabelText",
      mapOf("{ACTIVE_FILTERS}" to filteredTerms.joinToString(", "), "{NUMBER}" to caloriesValue)
    )
  }

  override fun showDietaryFragment(productId: String) {
    super.showDietaryFragment(productId)
    // While dietary details are shown, the standard toolbar replaces the search toolbar.
    baseBinding.toolbar.show()
    searchToolbar.gone()
  }

  override fun updateBadges() {
    super.updateBadges()
    updateFabBadge(baseBinding.basketFab)
  }

  override fun updateMenuAdapter(productList: List<SearchableItem>) {
    // The adapter gets a copy, so it never holds the caller's list. The scroll to the top makes
    // new results start at the first item.
    adapter.items = productList.toMutableList()
    scrollRecyclerToTop()
  }
}
