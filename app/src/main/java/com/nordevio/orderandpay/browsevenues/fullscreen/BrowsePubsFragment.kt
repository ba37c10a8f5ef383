/*
 * Shows the venues for one finder mode, either as a flat RecyclerView list or as a ViewPager with
 * one page per Int key of a grouped map, and routes a chosen venue to a dialog or the details
 * screen. onViewCreated reads the mode from the arguments. In the ale-matching mode it may first
 * fetch matching venue ids, then calls filterAndDisplayVenues. That method picks the venue list by
 * mode, asks LocationService for a position and hands the list to the presenter. The BrowseView
 * overrides build the pager, the tab layouts, the flat list and section visibility when they are
 * called. The fields venues, userLocation, finderMode and isSecondTabSelected, plus the global
 * VenueStore and PreferenceStore, are the state these steps share. onResume repeats the location
 * and list refresh on every resume after the first.
 */
package com.nordevio.orderandpay.browsevenues.fullscreen

import preferences.PreferenceStore
import extensions.gone
import extensions.show
import extensions.showIf
import app.kit.android.text.string
import app.order.core.Finder.FinderMode
import com.nordevio.orderandpay.VenueStore
import app.order.core.browse.venues.AleVenueComparator
import app.order.core.browse.venues.BrowseView
import app.order.core.browse.venues.DistanceUnitKeys
import app.order.core.browse.venues.ThresholdColours
import app.order.core.browse.venues.VenueDistanceComparator
import browsepubs.VenueTabState
import app.order.core.browse.venues.VenuesPresenter
import helpers.IconSpan
import com.nordevio.orderandpay.utils.LocationService
import lib.app.core.util.TextTemplate
import com.nordevio.orderandpay.databinding.FragmentBrowsePubsBinding
import dialogs.NewPubsVisitedDialog
import app.shared.util.helpers.AppHelper
import app.order.core.mvp.PresenterView
import app.order.core.network.ApiRequest
import extensions.color
import extensions.dpToPx
import extensions.then
import extensions.toast
import shared.HotelSearchModes
import shared.VenueFilters

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.alefilters.model.ActiveAleVenuesIdList
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.browsevenues.model.ListVenue
import com.nordevio.orderandpay.database.model.DatabaseOrder
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.pubdetails.PubDetailsActivity
import com.nordevio.orderandpay.utils.FullWidthTabLayout

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_browse_pubs.*
import kotlinx.android.synthetic.main.reusable_item_venue_cell.view.*

class BrowsePubsFragment : WSFragment<BrowseView, VenuesPresenter>(), BrowseView, PresenterView {

    companion object {

        /**
         * The mode is stored under "FINDER_MODE_EXTRA", the key onViewCreated reads back. A
         * fragment built without this argument shows an error toast and pops itself off the back
         * stack.
         */
        fun createInstance(mode: FinderMode): BrowsePubsFragment {
            val fragment = BrowsePubsFragment()
            fragment.arguments = Bundle().apply { putSerializable("FINDER_MODE_EXTRA", mode) }
            return fragment
        }
    }

    // Set in onViewCreated and cleared in onDestroyView, so every binding?. call does nothing
    // outside that window. Several methods reach views through synthetic accessors instead and are
    // not guarded this way.
    private var binding: FragmentBrowsePubsBinding? = null

    /**
     * Pager adapter to provide fragments for each section
     */
    private var pagerAdapter: PubsPagerAdapter? = null

    // Holds the adapter most recently built by setRecyclerviewAdapter, so that onResume can rebind
    // its rows in the ale-matching mode.
    private var venueAdapter: VenueListAdapter? = null

    // True when the venue tab layout's selected position is anything but 0. It is passed to
    // presenter.updateVenueList and to the PubDetailsActivity intent.
    private var isSecondTabSelected = false

    // Null until a LocationService success callback stores a position. While null, lists fall back
    // to VenueDistanceComparator ordering or go to presenter.init unsorted.
    private var userLocation: Location? = null
    // False during the first onResume, so the location refresh is skipped that time, because
    // filterAndDisplayVenues already requests a location. It is set true at the end of onResume.
    private var hasResumed: Boolean = false

    // finder mode
    private var finderMode = FinderMode.NO_SELECTION

    // Holds the list for the current mode. onItemSelected looks venues up by id in it, and
    // updateVisitedTabTitles counts visited venues from it.
    private var venues: List<ListVenue> = emptyList()

    /**
     * Use to update the venues list
     */
    private fun updateVenuesList(venues: List<ListVenue>) {
        // Copied into a local val so the null check smart-casts. The mutable property cannot be
        // smart-cast.
        val location = userLocation
        if (location != null) {
            // With a location, both the field and the presenter receive the getClosestVenues
            // result for the same list and position.
            this.venues = VenueStore.getClosestVenues(venues, location)
            presenter.setVenuesList(VenueStore.getClosestVenues(venues, location))
        } else {
            this.venues = venues.sortedWith(VenueDistanceComparator())
            presenter.setVenuesList(this.venues)
        }

        // Runs after the list is stored: the presenter refreshes for the current tab, then the
        // flat list adapter is rebuilt from the new field value.
        presenter.updateVenueList(isSecondTabSelected)
        setRecyclerviewAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader stays up until setRecyclerviewAdapter, setViewPagerAdapter or showNoResults
        // hides it.
        showLoader(true)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_browse_pubs, container, false)
    }

    override fun clearAdapterFragments() {
        // Acts only once a pager adapter exists. Every child fragment is removed, not only pager
        // pages, and each removal commits at once even after state is saved. notifyDataSetChanged
        // then makes the pager ask the adapter for its pages again.
        pagerAdapter?.let { pagerAdapter ->
            // Loop through the pager fragments and remove them.
            childFragmentManager.fragments.forEach { fragment ->
                childFragmentManager.beginTransaction()
                        .remove(fragment)
                        .commitNowAllowingStateLoss()
            }
            pagerAdapter.notifyDataSetChanged()
        }
    }

    override fun createPresenter() = VenuesPresenter()

    override fun setAleFinderViewVisibility(shouldShowTabs: Boolean) {
        // showIf takes a lambda for the condition. A null binding or root skips the call.
        binding?.browsePubsAleFinderViews?.root?.showIf { shouldShowTabs }
    }

    override fun setCountriesTabsVisibility(shouldShowTabs: Boolean) {
        binding?.browsePubsCountriesTabs?.root?.showIf { shouldShowTabs }
    }

    override fun setPubsPagerVisibility(shouldShowTabs: Boolean) {
        binding?.browsePubsViewpager?.showIf { shouldShowTabs }
    }

    override fun setRecyclerviewAdapter() {

        // Each call creates a new adapter. Its rows come from venues re-sorted through VenueStore
        // with the current userLocation, and the field itself is left unchanged.
        browse_pubs_recyclerview.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val venues = VenueStore.sortVenuesByLocationOrAlphabetically(venues, userLocation)

            adapter = VenueListAdapter(venues).also { venueAdapter = it }
        }

        hideLoader()
    }

    override fun setSearchTextViewVisibility(shouldShowTabs: Boolean) {
        when {
            shouldShowTabs -> browse_pubs_search_textview.show()
            else -> browse_pubs_search_textview.gone()
        }
    }

    override fun setVenueTabsVisibility(shouldShowTabs: Boolean) {
        binding?.browsePubsVenueTabs?.root?.showIf { shouldShowTabs }
    }

    override fun setViewPagerAdapter(filteredVenuesTitleMap: LinkedHashMap<Int, String>,
                                     sortedFilteredVenuesMap: Map<Int, LinkedHashMap<String, List<ListVenue>>>,
                                     newTabCount: Int) {
        // Replaces the pager adapter each call. onResume and clearAdapterFragments work on this
        // latest instance.
        val adapter = PubsPagerAdapter(sortedFilteredVenuesMap, filteredVenuesTitleMap)
        pagerAdapter = adapter

        binding?.browsePubsViewpager?.adapter = adapter

        hideLoader()
    }

    override fun initCountriesTabs(tabNames: List<Int>) {
        // Must run while binding is set. The cast also requires the countries tab root to be a
        // FullWidthTabLayout, otherwise it throws.
        val tabLayout = binding?.browsePubsCountriesTabs?.root as FullWidthTabLayout

        // styles the currently selected tab of the countries tab layout
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            fun styleTabText(tab: TabLayout.Tab?, selected: Boolean) {
                if (tab != null) {
                    // Assumes the TabLayout's first child is the strip holding one ViewGroup per
                    // tab, in tab position order. Every TextView inside the tab gets the selected
                    // or unselected style and colour; `then` yields the first resource when
                    // selected is true, and otherwise ?: supplies the second.
                    val tabStrip = tabLayout.getChildAt(0) as ViewGroup
                    val tabView = tabStrip.getChildAt(tab.position) as ViewGroup
                    for (index in 0 until tabView.childCount) {
                        val child = tabView.getChildAt(index)
                        if (child is TextView) {
                            child.setTextAppearance(selected then { R.style.nwsMainTitle3Font } ?: R.style.nwsTitle5Font)
                            child.setTextColor(tabLayout.context.color(selected then { R.color.nwsBodySgtCtrlActiveTextColor } ?: R.color.nwsTitleSgtCtrlInactiveTextColor))
                        }
                    }
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) = styleTabText(tab, true)

            override fun onTabUnselected(tab: TabLayout.Tab?) = styleTabText(tab, false)

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Tabs are created from the pager adapter's page titles, so the tab order follows
        // getPageTitle.
        tabLayout.setupWithViewPager(binding?.browsePubsViewpager)
    }

    override fun initVenuesTabs() {
        val venuesTabLayout = binding?.browsePubsVenueTabs?.root
        // Existing tabs are removed before new ones are added, so calling this again rebuilds the
        // tab set instead of extending it.
        venuesTabLayout?.apply {
            removeAllTabs()
            show()

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                fun styleTabText(tab: TabLayout.Tab?, selected: Boolean) {
                    if (tab != null) {
                        val tabStrip = venuesTabLayout.getChildAt(0) as ViewGroup
                        val tabView = tabStrip.getChildAt(tab.position) as ViewGroup
                        for (index in 0 until tabView.childCount) {
                            val child = tabView.getChildAt(index)
                            if (child is TextView) {
                                child.setTextAppearance(selected then { R.style.nwsMainTitle3Font } ?: R.style.nwsTitle5Font)
                                child.setTextColor(venuesTabLayout.context.color(selected then { R.color.nwsBodySgtCtrlActiveTextColor } ?: R.color.nwsTitleSgtCtrlInactiveTextColor))
                            }
                        }
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Position 0 is the first tab. Any other position counts as the second.
                    isSecondTabSelected = venuesTabLayout.selectedTabPosition != 0

                    // search mode by finder mode ordinal
                    when (finderMode.ordinal) {
                        0 -> wsActivity?.setSearchMode(isSecondTabSelected then HotelSearchModes.finder ?: WSActivity.SearchMode.PUB_FINDER)
                        1 -> wsActivity?.setSearchMode(WSActivity.SearchMode.VENUE_ORDER_LANDING)
                        2 -> wsActivity?.setSearchMode(isSecondTabSelected then HotelSearchModes.visited ?: WSActivity.SearchMode.VISITED_PUBS)
                        3 -> wsActivity?.setSearchMode(WSActivity.SearchMode.ACTIVE_ALES_VENUES)
                    }

                    presenter.updateVenueList(isSecondTabSelected)

                    // Only these two modes write the tab choice into the shared VenueTabState.
                    if (finderMode == FinderMode.PUBS_VISITED || finderMode == FinderMode.BROWSE_ALL) {
                        VenueTabState.isSecondTabSelected = isSecondTabSelected
                    }

                    // The search click handler is replaced on every tab selection. In ALE_FINDER
                    // mode, search opens only from the callback passed to the ale list download.
                    binding?.browsePubsSearchTextview?.root?.setOnClickListener {
                        if (finderMode == FinderMode.ALE_FINDER) {
                            VenueStore.downloadAlesList({ performAction("GOTO_SEARCH") })
                        } else {
                            performAction("GOTO_SEARCH")
                        }
                    }

                    styleTabText(tab, true)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) = styleTabText(tab, false)

                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

            // The listener is registered before the tabs are added. Adding the first tab to an
            // empty TabLayout selects it and runs onTabSelected, which sets the search mode and
            // loads the list for position 0. PUBS_VISITED builds its two tabs with visited counts;
            // every other mode gets two fixed titles.
            when (finderMode) {
                FinderMode.PUBS_VISITED -> updateVisitedTabTitles()
                else -> {
                    newTab().apply { text = AppHelper.NNSettingsString("FinderPubTabTitle") }.also { addTab(it) }
                    newTab().apply { text = AppHelper.NNSettingsString("FinderHotelTabTitle") }.also { addTab(it) }
                }
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All static texts come from settings strings. The binding is kept only after they are
        // set.
        FragmentBrowsePubsBinding.bind(view).also {
            // set up dynamic strings
            it.browsePubsAleFinderViews.browsePubsAleFinderText.text = AppHelper.NNSettingsString("FilteredAlesMatchingPubsHeaderText")
            it.browsePubsReusableNotifyView.browsePubsNotifyViewFirstTitle.text = AppHelper.NNSettingsString("PubsVisitedNotificationFirstTitle")
            it.browsePubsReusableNotifyView.browsePubsNotifyViewSecondTitle.text = AppHelper.NNSettingsString("PubsVisitedNotificationSecondTitle")
            it.browsePubsNoResults.filterNoResultsTitle.text = AppHelper.NNSettingsString("FilterNoResultsTitle")
            it.browsePubsNoResults.filterNoResultsDescription.text = AppHelper.NNSettingsString("FilterNoResultsDescription")
            it.browsePubsNoResults.filterNoResultsReviewButton.text = AppHelper.NNSettingsString("FilterNoResultsButtonText")
            binding = it
        }

        // A missing argument, or one of another type, gives null through the safe cast. That leads
        // to the error toast and back-stack pop below.
        val mode = arguments?.getSerializable("FINDER_MODE_EXTRA") as? FinderMode

        if (mode != null) {

            finderMode = mode

            when (finderMode) {
                // aleVenueFilters is cleared first. Then one of three cases applies: with no ales
                // selected, no results are shown. With every ale selected and aleRadius equal to
                // -1.0, all ale venues are shown without a request. Otherwise, for example 3 of 10
                // selected, the server is asked which venues match.
                FinderMode.ALE_FINDER_PUBS_MATCHING -> {

                    VenueStore.aleVenueFilters = emptyList()

                    when {
                        VenueStore.selectedAleVenueIds.isEmpty() -> showNoResults()
                        VenueStore.selectedAleVenueIds.size == VenueStore.allAleVenueIds.size && VenueStore.aleRadius == -1.0 -> filterAndDisplayVenues()
                        else -> {

                            val filteredAlesList = VenueStore.selectedAleVenueIds

                            val onSuccess: (List<Long>) -> Unit = {
                                VenueStore.aleVenueFilters = it
                                filterAndDisplayVenues()
                            }
                            val onFailure = {
                                AppHelper.NNSettingsString("FinderLoadVenuesErrorMessage").toast()
                                finishActivity()
                            }

                            // The {FILTERED_ALES_LIST} placeholder in the request URL is replaced
                            // with the selected ids. On success the returned venueIds become
                            // aleVenueFilters, which filterAndDisplayVenues then reads. On failure
                            // a toast is shown and the hosting activity is finished.
                            val request = ApiRequest(ActiveAleVenuesIdList::class.java, "AleFinderVenuesWithFilteredAles")
                            request.urlReplacements["{FILTERED_ALES_LIST}"] = filteredAlesList.string()
                            request.successListener = { response -> onSuccess(response.venueIds) }
                            request.errorListener { onFailure() }.go()
                        }
                    }
                }
                else -> filterAndDisplayVenues()
            }
            // Leaves before the error path, which only runs when no mode was passed.
            return
        }

        AppHelper.NNSettingsString("BrowsePubsErrorMessage").toast()
        parentFragmentManager.popBackStackImmediate()
    }

    override fun onResume() {
        super.onResume()

        if (hasResumed) {

            // ALE_FINDER reloads pubs with active ales from VenueStore, and other modes reuse the
            // current list. It runs from both the success and the failure callback, so the list
            // refreshes even without a new position, keeping any earlier userLocation.
            fun onLocation() {
                if (finderMode == FinderMode.ALE_FINDER) {
                    VenueStore.getPubsWithActiveAles(null) { updateVenuesList(it) }
                } else {
                    updateVenuesList(venues)
                }
            }

            LocationService.getCurrentLocation(
                { location ->
                    userLocation = location
                    onLocation()
                },
                { onLocation() }
            )
        }

        // Refresh venue distances
        pagerAdapter?.updateDistance()

        // In the ale-matching mode the flat list rows are rebound, and the notify view is
        // reconsidered only when some ales are selected.
        if (finderMode == FinderMode.ALE_FINDER_PUBS_MATCHING) {
            venueAdapter?.notifyDataSetChanged()
            if (VenueStore.selectedAleVenueIds.isNotEmpty())
                showNotifyView(false)

        } else {
            // Refresh venue distances
            pagerAdapter?.updateDistance()
        }

        // Visited counts are recomputed because the visited preference sets may have changed while
        // the fragment was paused.
        if (finderMode == FinderMode.PUBS_VISITED) {
            updateVisitedTabTitles()
        }

        hasResumed = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onItemSelected(data: Any?, displayText: String?) {
        // data must be a Number holding the venue id, otherwise the cast throws. By ordinal: 1
        // opens the selection dialog, 2 refreshes the visited titles, and 3 opens details for a
        // closed venue or downloads ales before the dialog for an open one. Other ordinals open
        // details. An id not found in venues does nothing in modes 1 and 3.
        val venueId = (data as Number).toLong()
        // action by finder mode ordinal
        when (finderMode.ordinal) {
            1 -> venues.find { it.venueId == venueId }?.let { venue: ListVenue ->
                AppHelper.showPubSelectionDialog(this, venue, "OrderLandingVenueSelectionDialogEnabled")
            }
            2 -> updateVisitedTabTitles()
            3 -> venues.find { it.venueId == venueId }?.let { venue: ListVenue ->

                when {
                    venue.isClosed() -> context?.let { startActivity(PubDetailsActivity.createIntent(it, venue.venueId.toString(), isSecondTabSelected, null)) }
                    else -> VenueStore.downloadAlesList(
                        { AppHelper.showPubSelectionDialog(this, venue, "OrderLandingVenueSelectionDialogEnabled") },
                        {}
                    )
                }

            }
            else -> context?.let { startActivity(PubDetailsActivity.createIntent(it, venueId.toString(), isSecondTabSelected, null)) }
        }
    }

    /**
     * show or hide the notify view
     */
    fun showNotifyView(shouldHide: Boolean) {
        // Shown only when not asked to hide, and either the visited hint was never dismissed or
        // the mode is ale-matching. Example: shouldHide false, visited_venues true, PUBS_VISITED
        // gives hidden.
        browse_pubs_reusable_notify_view.showIf {
            !shouldHide && (!PreferenceStore.getBoolean("visited_venues", false) || finderMode == FinderMode.ALE_FINDER_PUBS_MATCHING)
        }

        if (finderMode == FinderMode.ALE_FINDER_PUBS_MATCHING) {
            // A settings flag chooses whether an ale notice dismissal lasts for the session,
            // through a VenueStore flag, or is kept in a persisted preference.
            val showAlways = AppHelper.NNSettingsBool("AleFinderNotificationShowsEverySession")

            if (showAlways) {
                setupNotifyView(VenueStore.aleNotificationDismissedSession, true)
            } else {
                setupNotifyView(PreferenceStore.getBoolean("aleFinderNotificationDismissed", false), false)
            }

        } else {
            val notifyText = TextTemplate(AppHelper.NNSettingsString("PubsVisitedNotificationFirstText"))

            // The {ICON} placeholder is filled with a space, and an IconSpan with the
            // visited-venue drawable is applied to the template before it is written into the
            // first text view.
            notifyText.with("{ICON}", " ")

            notifyText.span(IconSpan(browse_pubs_reusable_notify_view.context, R.drawable.icn_visited_venue))

            notifyText.into(browse_pubs_reusable_notify_view.findViewById<TextView>(R.id.browse_pubs_notify_view_first_text_view))

            browse_pubs_reusable_notify_view.findViewById<TextView>(R.id.browse_pubs_notify_view_second_text_view).text = AppHelper.NNSettingsString("PubsVisitedNotificationSecondText")

            browse_pubs_reusable_notify_view.findViewById<ImageView>(R.id.browse_pubs_notify_view_cross_image_view).setOnClickListener {
                // The dismissal is stored first, so later calls keep the view hidden. The view is
                // then collapsed by constraining its height to 0 in a cloned ConstraintSet.
                PreferenceStore.putBoolean("visited_venues", true)

                // collapse the notify view with a transition
                val cs = ConstraintSet()
                cs.clone(fragment_browse_pubs_layout)
                cs.constrainHeight(browse_pubs_reusable_notify_view.id, 0.dpToPx())
                cs.applyTo(fragment_browse_pubs_layout)
                TransitionManager.beginDelayedTransition(fragment_browse_pubs_layout)
            }
        }
    }

    /**
     * Sets up the ale finder notify view
     */
    fun setupNotifyView(qualifier: Boolean, oncePerSession: Boolean) {

        when {
            // qualifier means the notice was already dismissed, so the view is hidden. Otherwise
            // the shared notify layout is reused for ale text with both titles hidden. Its close
            // button hides the layout and records the dismissal in the session flag or the
            // preference, as oncePerSession selects.
            qualifier -> browse_pubs_reusable_notify_view.gone()
            else -> {
                val notifyLayout = browse_pubs_reusable_notify_view
                notifyLayout.findViewById<TextView>(R.id.browse_pubs_notify_view_first_title).gone()
                notifyLayout.findViewById<TextView>(R.id.browse_pubs_notify_view_second_title).gone()
                notifyLayout.findViewById<TextView>(R.id.browse_pubs_notify_view_first_text_view).text = AppHelper.NNSettingsString("AlesNotificationFirstText")
                notifyLayout.findViewById<TextView>(R.id.browse_pubs_notify_view_second_text_view).text = AppHelper.NNSettingsString("AlesNotificationSecondText")
                notifyLayout.findViewById<ImageView>(R.id.browse_pubs_notify_view_cross_image_view).setOnClickListener {
                    notifyLayout.gone()
                    when {
                        oncePerSession -> VenueStore.aleNotificationDismissedSession = true
                        else -> PreferenceStore.putBoolean("aleFinderNotificationDismissed", true)
                    }
                }
            }
        }
    }

    /**
     * Filters the venues for the current finder mode and displays them
     */
    fun filterAndDisplayVenues() {

        // venues by finder mode ordinal
        venues = when (finderMode.ordinal) {
            // Chosen by enum ordinal. Case 4 copies aleVenues into VenueStore.venuesToFilter and
            // narrows that shared list in place with retainAll. It gives an empty list when no
            // filters arrived and not every ale is selected. A radius other than -1.0 keeps only
            // venues in both distance sets; otherwise non-empty filters keep the type set. The
            // result is sorted with AleVenueComparator.
            0 -> VenueStore.allVenues
            1 -> AppHelper.filterActiveVenues(VenueStore.allVenues)
            2 -> VenueStore.allVenues.filter { !it.pubIsClosed }
            3 -> VenueStore.aleVenues
            4 -> {
                VenueStore.venuesToFilter = VenueStore.aleVenues.toMutableList()
                if (VenueStore.aleVenueFilters.isEmpty() && (VenueStore.selectedAleVenueIds.size != VenueStore.allAleVenueIds.size)) {
                    emptyList()
                } else {
                    val list = VenueStore.venuesToFilter

                    if (VenueStore.aleRadius != -1.0) {
                        list.retainAll(VenueFilters.inDistanceFilters)
                        list.retainAll(VenueFilters.inDistanceAleFilters)
                    } else if (VenueStore.aleVenueFilters.isNotEmpty()) {
                        list.retainAll(VenueFilters.inTypeFilters)
                    }

                    list.sortedWith(AleVenueComparator())
                }
            }
            else -> {
                // An unexpected ordinal shows the error toast and pops the fragment, returning
                // before the presenter is initialised.
                AppHelper.NNSettingsString("BrowsePubsErrorMessage").toast()
                parentFragmentManager.popBackStackImmediate()
                return
            }
        }

        binding?.browsePubsSearchTextview?.searchTextView?.hint = AppHelper.NNSettingsString("BrowseAllPubsTextfieldPlaceholderText")

        // This handler opens search directly. A later tab selection replaces it with the
        // mode-aware handler.
        binding?.browsePubsSearchTextview?.root?.setOnClickListener {
            performAction("GOTO_SEARCH")
        }

        // The presenter gets the closest venues when a position is known and the unsorted list
        // otherwise. It is called from both location callbacks, so init happens whether or not a
        // location is found.
        fun onLocation() {
            when {
                userLocation == null -> presenter.init(venues, finderMode)
                else -> presenter.init(VenueStore.getClosestVenues(venues, userLocation as Location), finderMode)
            }
        }

        LocationService.getCurrentLocation(
            { location ->
                userLocation = location
                onLocation()
            },
            { onLocation() }
        )

        // After the presenter is started, visited mode shows the hint unless it was dismissed. The
        // ale-matching mode shows either the no-results panel or the ale notice, depending on
        // whether the filtered list is empty.
        when (finderMode.ordinal) {
            2 -> {
                if (!PreferenceStore.getBoolean("visited_venues", false)) {
                    showNotifyView(false)
                }
            }
            4 -> {
                if (venues.isEmpty()) {
                    showNoResults()

                } else {
                    showNotifyView(false)
                }
            }
        }
    }

    fun showNoResults() {
        // The review button resets the ale filter values and finishes the activity, so the user
        // returns to the filter screen that started it.
        browse_pubs_no_results.show()
        browse_pubs_no_results.findViewById<TextView>(R.id.filter_no_results_review_button).setOnClickListener {
            VenueStore.resetAleFinderFilterValues()
            wsActivity?.finish()
        }

        showNotifyView(true)
        browse_pubs_venue_tabs.gone()
        browse_pubs_search_textview.gone()
        browse_pubs_countries_tabs.gone()
        browse_pubs_viewpager.gone()
        browse_pubs_ale_finder_views.gone()

        (wsActivity as FinderActivity).menu?.findItem(R.id.action_text)?.isVisible = false

        hideLoader()
    }

    /**
     * sets up venue pager adapter
     */
    inner class PubsPagerAdapter(val sortedFilteredVenuesMap: Map<Int, LinkedHashMap<String, List<ListVenue>>>, val filteredVenuesTitleMap: LinkedHashMap<Int, String>) : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * There is one page per key of sortedFilteredVenuesMap.
         * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
         */
        override fun getCount() = sortedFilteredVenuesMap.size

        override fun getItem(position: Int): Fragment {
            // A position maps to a key through the map's iteration order. That key's groups become
            // a list of (String, List) pairs ordered by their String key.
            val countryId = sortedFilteredVenuesMap.keys.toList()[position]

            val sortedVenues = sortedFilteredVenuesMap[countryId]?.toList()?.sortedBy { it.first } ?: emptyList()

            // Each page gets its venues and the current mode, and reports selections back to this
            // fragment's onItemSelected.
            return BrowsePubsPagerFragment().apply {
                venues = sortedVenues
                venueSelectedCallback = this@BrowsePubsFragment
                mode = finderMode
            }
        }

        override fun getPageTitle(position: Int): CharSequence? {

            // The title for a position comes from the title map's keys sorted in ascending order.
            // It is upper-cased with Locale.ROOT when the setting asks for capitalised titles.
            val venueTitleKeyList = filteredVenuesTitleMap.keys.toList().sorted()

            return when {
                AppHelper.NNSettingsBool("BrowseAllPubsShouldCapitaliseTopGroupTitles") -> filteredVenuesTitleMap[venueTitleKeyList[position]]?.toUpperCase(Locale.ROOT)
                else -> filteredVenuesTitleMap[venueTitleKeyList[position]]
            }
        }

        fun updateDistance() {
            // Every BrowsePubsPagerFragment among the child fragments has its rows rebound, so the
            // distance text is recomputed. Other child fragments are skipped.
            childFragmentManager.fragments.forEach {

                val fragment = (it as? BrowsePubsPagerFragment)

                if (fragment != null) {
                    fragment.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    internal inner class VenueListAdapter(private val venuesList: List<ListVenue>)
        : RecyclerView.Adapter<VenueViewHolder>() {

        override fun getItemCount(): Int {
            return venuesList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VenueViewHolder {
            val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.reusable_item_venue_cell, parent, false)
            return VenueViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: VenueViewHolder, position: Int) {

            val venue = venuesList[position]

            // The format strings are read from settings on every bind, so rows always use the
            // current values.
            val addressFormat = AppHelper.NNSettingsString("BrowseAllPubsAddressFormat")

            // measureInMiles defaults to true. Miles uses the DistanceUnitKeys.MILES key, and
            // kilometres use the settings key.
            val distanceUnit = PreferenceStore.getBoolean("measureInMiles", true) then DistanceUnitKeys.MILES ?: "BrowseAllPubsDistanceFormatKm"

            val distanceFormat = AppHelper.NNSettingsString(distanceUnit)

            with(holder.itemView) {

                reusable_item_venue_nearest_text.gone()

                val pubVisited = AppHelper.isPubVisited(venue.venueId().toString())

                with(reusable_item_venue_name) {

                    // A visited venue's name is drawn with the visited icon through
                    // setProductIcons. Otherwise the plain name is set.
                    if (pubVisited) {

                        LocationService.setProductIcons(this, venue.mainText(), 0, emptyList(), listOf("icn_visited_pub_finder"))

                    } else {

                        text = venue.mainText()

                    }
                }

                reusable_item_venue_address.text = venue.secondaryText(addressFormat)

                val venueDistance = reusable_item_venue_distance

                val distanceValue = venue.distanceValueInMiles()

                val distanceText = venue.distanceDisplay(PreferenceStore.getBoolean("measureInMiles", true), distanceFormat)

                val shouldShowDistance = venue.shouldShowDistance()

                // The distance is shown only when the venue allows it and the formatted text is
                // not blank.
                venueDistance.showIf { shouldShowDistance && distanceText.isNotBlank() }

                venueDistance.text = distanceText

                // The comparison uses the distance in miles whatever the unit preference. With a
                // threshold of 5, 7.2 gives WARNING, while 3.0 gives null and falls back to the
                // default text colour.
                val colour = distanceValue > AppHelper.NNSettingsInt("DistanceFromPubColourChangeThreshold") then ThresholdColours.WARNING

                venueDistance.setTextColor(venueDistance.context.color(colour ?: R.color.nwsBodyDefaultTextColor))

                // A row tap goes through onItemSelected with the venue id and formatted address,
                // the same path pager pages use.
                this.setOnClickListener {
                    onItemSelected(venue.venueId, venue.secondaryText(addressFormat))
                }

                with(reusable_item_venue_status) {
                    setTextColor(venue.getStatusMessageColour())
                    // The status colour is set first. The status line is shown only when its
                    // message is not blank.
                    AppHelper.showIfNotBlank(this, venue.getStatusMessage())
                }
            }
        }
    }

    /**
     * class implementation of a recyclerview holder
     */
    inner class VenueViewHolder(view: View) : RecyclerView.ViewHolder(view)


    /**
     * Sets the text of the Visited tabs
     */
    fun updateVisitedTabTitles() {
        /**
         * Counts venues whose id string appears in the visited preference sets. Example: 40 venues
         * with 3 in pubsVisitedList give {VISITED} 3 and {TOTAL} 40. The hotel total counts venues
         * where isPubInHotel is true.
         */
        val visitedPubsList = venues.filter { PreferenceStore.getStringSet("pubsVisitedList").contains(it.venueId.toString()) }
        val visitedHotelsList = venues.filter { PreferenceStore.getStringSet("hotelsVisitedList").contains(it.venueId.toString()) }
        val totalHotels = venues.count { it.isPubInHotel() }.toString()


        // get TabLayout from binding
        val tabLayout = binding?.browsePubsVenueTabs?.root

        // if no tabs then create them
        tabLayout?.let { layout ->

            if (layout.tabCount == 0) {
                // The tabs are created only when the layout has none. Later calls rewrite the
                // titles of tabs 0 and 1 in place, keeping the current selection.
                layout.newTab().apply { text = AppHelper.NNSettingsString("PubVisitedPubsTabTitle").replace("{VISITED}", visitedPubsList.size.toString()).replace("{TOTAL}", venues.size.toString()) }.also { tab -> layout.addTab(tab) }
                layout.newTab().apply { text = AppHelper.NNSettingsString("PubVisitedHotelsTabTitle").replace("{VISITED}", visitedHotelsList.size.toString()).replace("{TOTAL}", totalHotels) }.also { tab -> layout.addTab(tab) }

                //if tabs exist then just update the titles
            } else {
                layout.getTabAt(0)?.text = AppHelper.NNSettingsString("PubVisitedPubsTabTitle").replace("{VISITED}", visitedPubsList.size.toString()).replace("{TOTAL}", venues.size.toString())
                layout.getTabAt(1)?.text = AppHelper.NNSettingsString("PubVisitedHotelsTabTitle").replace("{VISITED}", visitedHotelsList.size.toString()).replace("{TOTAL}", totalHotels)
            }
        }
    }

    //Scenario where a user has been to a new pub dialog
    override fun displayAlertNewPubsVisited(newPubs: List<DatabaseOrder>) {
        // Without a context no dialog is shown. The dialog's callback refreshes the presenter list
        // for the current tab and the visited tab counts.
        context?.let { context ->

            NewPubsVisitedDialog(context, newPubs) {
                presenter.updateVenueList(isSecondTabSelected)
                updateVisitedTabTitles()

            }.create().show()
        }
    }
}
