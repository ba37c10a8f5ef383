/*
 * Runs the venue search screen. It serves PUB_SELECTION and the other venue search modes, and
 * hands searchMode to the adapter. The presenter is given lifecycleScope, so its coroutines are
 * cancelled when the activity is destroyed. Results arrive through updateVenuesAdapter, ambiguous
 * queries open a DidYouMeanDialog backed by the presenter, and choosing a venue can open its ales
 * list.
 */
package com.nordevio.orderandpay.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.nordevio.orderandpay.alefinder.AlesInPubActivity
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.search.model.VenueResult
import actions.BasketActions
import utils.LocationHelper as LocationManager
import xd.DidYouMeanDialog
import xd.VenueSearchPresenter
import xd.VenueSearchView
import core.WSConstants as AleFinder
import searchadapter.SearchableItem
import yd.VenueSearchAdapter

class VenueSearchActivity : BaseSearchActivity<VenueSearchView, VenueSearchPresenter>(), VenueSearchView {

  companion object {
    fun createIntent(context: Context, searchMode: WSActivity.SearchMode, searchTerm: String?): Intent {
      val intent = Intent(context, VenueSearchActivity::class.java).putExtra("search_mode_extra", searchMode).putExtra("search_term", searchTerm)
      // Example: PUB_SELECTION with the term "Red" adds NO_HISTORY, so the screen drops off the
      // back stack once the user leaves it. A null or empty term, or any other mode, keeps the
      // normal history.
      if (searchMode == WSActivity.SearchMode.PUB_SELECTION && !searchTerm.isNullOrEmpty()) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
      }
      return intent
    }
  }

  private val adapter: VenueSearchAdapter by lazy { VenueSearchAdapter(presenter, presenter, searchMode) }

  override fun goToAleFinderResults(item: Long, name: String?) {
    // A null name opens nothing.
    name?.let {
      startActivity(AlesInPubActivity.createIntent(this, AleFinder.AleSearchType.UNREFINED, item, name))
    }
  }

  override fun createPresenter(): VenueSearchPresenter {
    return VenueSearchPresenter(lifecycleScope)
  }

  override fun onBackPressed() {
    if (searchMode == WSActivity.SearchMode.PUB_SELECTION) {
      // In PUB_SELECTION, back without location ON goes to pub selection, finishes the activity
      // and returns. With location ON, it sends the finder browse action first. Either path calls
      // super.onBackPressed exactly once.
      if (LocationManager.locationState != LocationManager.LocationState.ON) {
        performAction("GOTO_PUB_SELECTION")
        finishActivity()
        super.onBackPressed()
        return
      } else performAction(BasketActions.buildAction("GOTO_FINDER", "BROWSE_PUBS", "PUB_SELECTION"))
    }
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding.recyclerView.also { recyclerView ->
      recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
      recyclerView.adapter = adapter
    }

    binding.resultsLayout.resultsRecycler.also { recyclerView ->
      recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
      recyclerView.adapter = adapter
    }
  }

  override fun showDidYouMeanDialog(message: String, searchSuggestions: MutableList<VenueResult>, restOfResults: MutableList<VenueResult>) {
    DidYouMeanDialog(this, message, searchSuggestions, restOfResults, presenter).create().show()
  }

  override fun updateVenuesAdapter(data: List<SearchableItem>) {
    // The adapter gets a copy of the list, and the scroll to the top shows the new results from
    // the first row.
    adapter.items = data.toMutableList()
    scrollRecyclerToTop()
  }
}
