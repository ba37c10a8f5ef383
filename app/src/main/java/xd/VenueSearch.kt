/*
 * Runs the venue search and shows its results. Both typing and the keyboard's search go through
 * `query`, which cancels the running job. It then fetches the server's results on the IO
 * dispatcher, matches their venue ids against the session's venues and hands header and venue rows
 * to the view. When nothing matches, only the keyboard's search may open `DidYouMeanDialog`. A
 * choice in that dialog comes back through `onSearchSuggestionSelected`, which uses `lastTerm`
 * from the last query to build the correction header.
 */
package xd

import android.app.AlertDialog
import android.content.Context
import com.nordevio.orderandpay.base.WSActivity.SearchMode
import com.nordevio.orderandpay.search.model.VenueResult
import com.nordevio.orderandpay.search.model.VenuesSearchResult
import com.nordevio.orderandpay.search.viewmodels.SearchResultCorrectionHeader
import com.nordevio.orderandpay.search.viewmodels.SearchResultHeaderViewModel
import helpers.filterActiveVenues
import helpers.replaceTokens
import json.Mapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.ItemListener
import network.ApiClient
import okhttp3.Request
import searchadapter.SearchableItem
import searchmvp.SearchPresenter
import searchmvp.SearchView
import session.AppSession
import settings.NNSettingsString
import settings.NNSettingsUrl
import timber.log.Timber
import utils.LocationHelper
import venues.VenueRepository
import java.net.URLEncoder

interface VenueSearchView : SearchView {
    fun goToAleFinderResults(item: Long, name: String?)
    /**
     * The presenter passes copies of the server's choices and results, made with `toMutableList`.
     */
    fun showDidYouMeanDialog(message: String, searchSuggestions: MutableList<VenueResult>, restOfResults: MutableList<VenueResult>)
    fun updateVenuesAdapter(data: List<SearchableItem>)
}

/** A venue row's info asked for. */
interface VenueInfoListener {
    fun onVenueInfo(venueId: Long)
}

/** A "did you mean" choice taken: the results to show instead. */
interface SearchSuggestionListener {
    fun onSearchSuggestionSelected(searchResults: List<VenueResult>)
}

/**
 * The venue search. The server searches (`VenueSearchURL`, `{TERM}` filled in): pubs by name, towns and
 * postcodes; each result's venues are listed under its kind, nearest first when the location is known, else
 * by name. With no match the keyboard's search offers the server's "did you mean" choices. A venue chosen
 * opens its details; in pub selection it selects the pub, in the ale finder it opens its ales.
 */
class VenueSearchPresenter(private val scope: CoroutineScope) : SearchPresenter<VenueSearchView>(),
    ItemListener<Long>, VenueInfoListener, SearchSuggestionListener {

    /**
     * The query coroutine in flight, cancelled before each new query and on clear, so only the
     * latest term's coroutine should reach the view.
     */
    private var job: Job? = null
    /**
     * The last non-blank term queried. It is shown as the original term when a "did you mean"
     * choice is taken.
     */
    private var lastTerm = ""

    override fun hint() = NNSettingsString("BrowseAllPubsTextfieldPlaceholderText")

    /**
     * Typing never opens the dialog; only the keyboard's search (`search`) can.
     */
    override fun predictiveSearch(text: String) = query(text, offerDidYouMean = false)

    override fun search(term: String) = query(term, offerDidYouMean = true)

    override fun clearResults() {
        job?.cancel()
        view?.updateVenuesAdapter(emptyList())
        view?.hideNoResultsLayout()
    }

    private fun query(term: String, offerDidYouMean: Boolean) {
        job?.cancel()
        // A blank term empties the list instead of querying, and leaves `lastTerm` as it was.
        if (term.isBlank()) return clearResults()
        lastTerm = term
        job = scope.launch {
            val result = download(term)
            // `items` can only list venues found in `AppSession.venues`, so the repository is
            // called first while that list is empty.
            if (AppSession.venues.isEmpty()) VenueRepository.getVenues()
            // A failed download gives null, which becomes no results and so the no-results layout.
            val items = items(result?.results.orEmpty())
            // If the view detached while loading, nothing is shown.
            val view = view ?: return@launch
            view.updateVenuesAdapter(items)
            if (items.isNotEmpty()) return@launch view.hideNoResultsLayout()
            view.showNoResultsLayout(term, false)
            // The dialog needs all of these: the keyboard's search, the server's `didYouMean` set
            // to true and at least one choice.
            if (offerDidYouMean && result?.didYouMean == true && !result.dymChoices.isNullOrEmpty()) {
                view.showDidYouMeanDialog(result.dymHeaderText.orEmpty(), result.dymChoices.toMutableList(), result.results.orEmpty().toMutableList())
            }
        }
    }

    /**
     * Returns null on a non-success HTTP status or any exception, which is logged.
     */
    private suspend fun download(term: String): VenuesSearchResult? = withContext(Dispatchers.IO) {
        try {
            // The term is trimmed, then URL-encoded as UTF-8, so "red lion " becomes "red+lion" in
            // `{TERM}`.
            val url = NNSettingsUrl("VenueSearchURL").replaceTokens(mapOf("{TERM}" to URLEncoder.encode(term.trim(), "UTF-8")))
            // `use` closes the response whether or not the body is read.
            ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use {
                if (it.isSuccessful) Mapper.get().readValue(it.body.bytes(), VenuesSearchResult::class.java) else null
            }
        } catch (e: Exception) {
            Timber.w(e, "venue search failed")
            null
        }
    }

    /** Each kind's header over its results' venues (those of the session this mode lists). */
    private fun items(results: List<VenueResult>): List<SearchableItem> {
        val listed = when (searchMode) {
            SearchMode.PUB_SELECTION -> AppSession.venues.filterActiveVenues()
            SearchMode.ACTIVE_ALES_VENUES -> AppSession.pubsWithActiveAles
            else -> AppSession.venues
        }
        // `groupBy` keeps the order in which headers first appear, and a null header becomes "".
        // Each result's venues are sorted on their own and then joined; `distinct` drops repeats.
        // For example, "Pubs" results with ids [1,2] and [2] give 1, 2. `onEach` sets
        // `shouldShowDistance` on the session's venue objects themselves, and a header with no
        // venues is left out.
        return results.groupBy { it.headerText.orEmpty() }.flatMap { (header, kind) ->
            val venues = kind.flatMap { result ->
                AppSession.sortVenuesByLocationOrAlphabetically(listed.filter { it.venueId in result.venues.orEmpty() }, LocationHelper.lastLocation)
            }.distinct().onEach { it.shouldShowDistance = LocationHelper.lastLocation != null }
            if (venues.isEmpty()) emptyList() else listOf(SearchResultHeaderViewModel(header)) + venues
        }
    }

    override fun onItemSelected(id: Long, itemType: String) {
        val view = view ?: return
        // An id not among the session's venues is ignored.
        val venue = AppSession.venues.firstOrNull { it.venueId == id } ?: return
        when (searchMode) {
            SearchMode.PUB_SELECTION -> view.checkIfPubSelectionDialogCanBeShown(venue, "OrderLandingVenueSelectionDialogEnabled")
            // `itemType` carries the venue's name here, since the adapter passes `item.name`.
            SearchMode.ACTIVE_ALES_VENUES -> view.goToAleFinderResults(id, itemType)
            else -> onVenueInfo(id)
        }
    }

    override fun onVenueInfo(venueId: Long) {
        view?.performAction("GOTO_VENUE_DETAILS::$venueId")
    }

    override fun onSearchSuggestionSelected(searchResults: List<VenueResult>) {
        val view = view ?: return
        // The correction shown is the first result's `displayName`; for the "other results" button
        // that is the first of the rest.
        val correction = searchResults.firstOrNull()?.displayName.orEmpty()
        view.setSearchTitle(correction)
        view.hideNoResultsLayout()
        view.updateVenuesAdapter(listOf(SearchResultCorrectionHeader(lastTerm, correction)) + items(searchResults))
    }
}

/** The "did you mean" choices for [message]; one taken, or the other results, go to [listener]. */
class DidYouMeanDialog(
    context: Context,
    message: String,
    searchSuggestions: List<VenueResult>,
    restOfResults: List<VenueResult>,
    listener: SearchSuggestionListener
) : AlertDialog.Builder(context) {
    /**
     * Only configures the builder; the caller still creates and shows the dialog.
     */
    init {
        setTitle(message)
        // The tapped index picks one suggestion, passed on as a one-item list.
        setItems(searchSuggestions.map { it.displayName.orEmpty() }.toTypedArray()) { _, which ->
            listener.onSearchSuggestionSelected(listOf(searchSuggestions[which]))
        }
        // The other-results button appears only when there are other results.
        if (restOfResults.isNotEmpty()) {
            setPositiveButton(NNSettingsString("DidYouMeanOtherResultsButtonText")) { _, _ -> listener.onSearchSuggestionSelected(restOfResults) }
        }
        // The negative button does nothing more than the dialog's own dismissal on a button click.
        setNegativeButton(NNSettingsString("DialogNegativeButtonText")) { _, _ -> }
    }
}
