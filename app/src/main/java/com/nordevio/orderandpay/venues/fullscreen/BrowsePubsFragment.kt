/*
 * Shows a list of venues to browse or pick from, chosen by a FinderMode read from the fragment
 * arguments, and serves as the view half of a presenter pair. onViewCreated picks the source list
 * from AppSession for the mode, and in ale matching mode may check the ale repository first. It
 * then waits until the fragment is started, reads the host's last location, adds distances,
 * filters the list and hands it to the presenter. The presenter calls back through the
 * BrowsePubsView overrides to set up tabs, toggle sections and install either a per-country
 * ViewPager of child fragments or a flat RecyclerView. The venues, location and isHotelTab fields
 * are the shared state these paths read and rewrite, and onResume rebuilds them on every resume
 * after the first.
 */
package com.nordevio.orderandpay.venues.fullscreen

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.alefinder.AlesInPubActivity
import com.nordevio.orderandpay.base.WSActivity.SearchMode
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.database.model.DatabaseOrder
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.pubdetails.PubDetailsActivity
import com.nordevio.orderandpay.venues.model.GroupedVenues
import com.nordevio.orderandpay.venues.model.Venue
import kotlinx.coroutines.launch
import ales.AlesRepository
import session.AppSession
import core.WSConstants.AleSearchType
import app.order.core.Finder.FinderMode
import browsepubs.BrowsePubsPresenter
import browsepubs.BrowsePubsView
import browsepubs.VenueTabState
import com.nordevio.orderandpay.databinding.BrowsePubsBinding
import com.nordevio.orderandpay.databinding.VenueItemBinding
import dialogs.NewPubsVisitedDialog
import extensions.color
import extensions.gone
import extensions.layoutInflater
import extensions.show
import extensions.showIf
import extensions.then
import extensions.toast
import helpers.IconSpan
import helpers.ProductIcons
import helpers.SpanFormatter
import helpers.filterActiveVenues
import extensions.gone
import helpers.isPubVisited
import extensions.onClickDebounced
import extensions.safeShow
import extensions.show
import extensions.showIf
import helpers.showIfNotBlank
import preferences.getBoolean
import preferences.getStringSet
import pubselection.PubSelectionHost
import settings.NNSettingsBool
import settings.NNSettingsInt
import settings.NNSettingsString

/**
 * Implements BrowsePubsView so that the presenter built in createPresenter can drive tabs,
 * visibility and adapters through the overrides below.
 */
class BrowsePubsFragment : WSFragment<BrowsePubsBinding, BrowsePubsView, BrowsePubsPresenter>(), BrowsePubsView,
    PubSelectionHost {

    companion object Factory {
        /**
         * Creates an instance of the BrowsePubs Fragment.
         */
        fun createInstance(mode: FinderMode) = BrowsePubsFragment().apply {
            // The key must match the one read in onViewCreated; a missing or non-FinderMode value
            // makes the fragment show an error and pop itself.
            arguments = Bundle().apply { putSerializable("FINDER_MODE_EXTRA", mode) }
        }
    }

    /**
     * Set by setViewPagerAdapter and null until then, so the distance refresh in onResume does
     * nothing before the presenter installs the pager.
     */
    private var pagerAdapter: PubsPagerAdapter? = null
    /**
     * Replaced with a new adapter on every setRecyclerviewAdapter call, and null until the flat
     * list has been installed.
     */
    private var venueListAdapter: VenueListAdapter? = null
    /**
     * Replaced in onViewCreated from the arguments; nearly every branch below keys off it.
     */
    private var mode: FinderMode = FinderMode.NO_SELECTION
    /**
     * Current working list, reassigned by showAlesOrVenues, updateVenuesList and the ALE_FINDER
     * refresh in onResume, and read by the tab counts and by item lookups on click.
     */
    private var venues: List<Venue> = emptyList()
    /**
     * True when any venue tab other than position 0 is selected; passed to the presenter and to
     * the details screen.
     */
    public var isHotelTab: Boolean = false
    /**
     * Null until withCurrentLocation runs, and stays null when the host has no last location;
     * updateVenuesList then sorts by title instead of measuring distances.
     */
    private var location: Location? = null
    /**
     * Lets onResume skip its refresh on the first resume, because onViewCreated has just loaded
     * the list.
     */
    private var hasResumed = false

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): BrowsePubsBinding =
        BrowsePubsBinding.inflate(layoutInflater, container, false)

    override fun createPresenter(): BrowsePubsPresenter = BrowsePubsPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The loader stays up until hideLoader is called from setRecyclerviewAdapter,
        // setViewPagerAdapter or showNoResults.
        showLoader(true)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(binding) {
            // Labels are filled before the mode check, so they are set even when the fragment then
            // pops.
            browsePubsAleFinderViews.handlerAlesText.text = NNSettingsString("FilteredAlesMatchingPubsHeaderText")
            browsePubsReusableNotifyView.browsePubsNotifyViewFirstTitle.text = NNSettingsString("PubsVisitedNotificationFirstTitle")
            browsePubsReusableNotifyView.browsePubsNotifyViewSecondTitle.text = NNSettingsString("PubsVisitedNotificationSecondTitle")
            browsePubsNoResults.browsePubsNoResultsTitle.text = NNSettingsString("FilterNoResultsTitle")
            browsePubsNoResults.browsePubsNoResultsDescription.text = NNSettingsString("FilterNoResultsDescription")
            browsePubsNoResults.nwsButton.text = NNSettingsString("FilterNoResultsButtonText")
        }
        // The safe cast gives null for a missing key or a value of another type, and the early
        // return leaves the rest of the setup undone.
        mode = arguments?.getSerializable("FINDER_MODE_EXTRA") as? FinderMode ?: run {
            // if mode is null the client hasn't done something right (while calling BrowsePubsFragment)
            showErrorAndPop()
            return
        }

        if (mode == FinderMode.ALE_FINDER_PUBS_MATCHING) {
            // Cleared on each entry to matching mode; showAlesOrVenues and filterVenues both read
            // this list.
            AppSession.venuesWithSelectedAlesList = listOf()
            if (AppSession.selectedAles.isEmpty()) {
                showNoResults()
            } else {
                // The repository check runs only when the selection is narrowed, for example 3 of
                // 8 ales selected, or filterDistance set to 5.0 instead of the -1.0 that means no
                // distance limit. With every ale selected and no limit the list is shown directly.
                if (AppSession.selectedAles.size != AppSession.alesList.size || AppSession.filterDistance != -1.0) {
                    lifecycleScope.launch {
                        // An empty result closes the activity with an error toast instead of
                        // showing the no-results panel.
                        if (AlesRepository.venuesWithAles(AppSession.selectedAles).isNotEmpty()) {
                            showAlesOrVenues()
                        } else {
                            finishActivityWithError()
                        }
                    }
                    // Returning here keeps showAlesOrVenues from running twice; in this branch it
                    // runs only from the coroutine after the check.
                    return
                }
                showAlesOrVenues()
            }
        } else {
            showAlesOrVenues()
        }
    }

    override fun onResume() {
        super.onResume()

        // Skipped on the first resume; on later resumes the location is read again and the list is
        // rebuilt.
        if (hasResumed) {
            val block: () -> Unit = {
                if (mode == FinderMode.ALE_FINDER) {
                    lifecycleScope.launch {
                        // ALE_FINDER reloads its venues from the repository and treats a null
                        // result as empty.
                        venues = AlesRepository.getPubsWithActiveAles() ?: emptyList()
                        // With a location the list is measured again and the flat adapter is
                        // rebuilt; without one only the presenter is updated; with no venues at
                        // all the activity closes with a message.
                        if (venues.isNotEmpty() && location != null) {
                            updateVenuesList(venues)
                        } else if (venues.isNotEmpty() && location == null) {
                            presenter.setVenues(venues)
                            presenter.updateVenueList(isHotelTab)
                        } else {
                            toast(NNSettingsString("AleFinderLandingNoVenuesErrorMessage"))
                            finishActivity()
                        }
                    }
                } else {
                    updateVenuesList(venues)
                }
            }
            withCurrentLocation(block)
        }

        // Asks any open country pages to refresh their distances; this does nothing while no pager
        // has been installed.
        pagerAdapter?.updateDistance()

        if (mode == FinderMode.ALE_FINDER_PUBS_MATCHING) {
            // Rebinds the flat list rows, so the visited icon and the unit preference are read
            // again.
            venueListAdapter?.notifyDataSetChanged()
            if (AppSession.selectedAles.isNotEmpty()) {
                // Passing false does not hide the banner: in this mode the rule in
                // setNotifyVisibility evaluates to shown, and the dismissed state then decides.
                setNotifyVisibility(false)
            }
        } else {// just tell the adapter to update distance
            pagerAdapter?.updateDistance()
        }

        if (mode == FinderMode.PUBS_VISITED) {
            // Recounts visited pubs and hotels so the tab titles match the stored visit sets.
            updateVisitedTabs()
        }
        // Set only at the end, so the refresh block above runs on the second resume at the
        // earliest.
        hasResumed = true
    }

    override fun initVenuesTabs() {
        val venueTabs = binding.browsePubsVenueTabs.root
        // Old tabs are removed so repeated calls start from an empty layout.
        venueTabs.removeAllTabs()
        venueTabs.show()

        // The listener is added before the tabs below, because a TabLayout selects the first tab
        // it receives and that selection then reaches this listener to set the search mode and the
        // list.
        venueTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 0 is the pub tab; any other position counts as the hotel tab.
                isHotelTab = venueTabs.selectedTabPosition != 0

                // Tells the host which search to open for the current mode and tab; other modes
                // leave the host's search mode as it was.
                when (mode) {
                    FinderMode.BROWSE_ALL -> {
                        // then gives the block's value when true and null otherwise, so the elvis
                        // supplies the pub-side mode.
                        hostActivity?.searchMode = isHotelTab.then { SearchMode.HOTEL_FINDER } ?: SearchMode.PUB_FINDER
                    }

                    FinderMode.PUB_SELECTION -> {
                        hostActivity?.searchMode = SearchMode.PUB_SELECTION
                    }

                    FinderMode.PUBS_VISITED -> {
                        hostActivity?.searchMode = isHotelTab.then { SearchMode.VISITED_HOTELS } ?: SearchMode.VISITED_PUBS
                    }

                    FinderMode.ALE_FINDER -> {
                        hostActivity?.searchMode = SearchMode.ACTIVE_ALES_VENUES
                    }

                    else -> {}
                }

                // The presenter rebuilds the visible list for the chosen tab before the tab state
                // is stored.
                presenter.updateVenueList(isHotelTab)
                // Only the "Visits" and "Browse All" sections keep track of the hotel tab.
                if (mode == FinderMode.PUBS_VISITED || mode == FinderMode.BROWSE_ALL) {
                    VenueTabState.setHotelTabSelected(isHotelTab)
                }

                binding.browsePubsSearchTextview.root.setOnClickListener {
                    goToSearch()
                }
                changeBackground(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                changeBackground(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}


            private fun changeBackground(tab: TabLayout.Tab?, selected: Boolean) {
                tab?.let {
                    // Reaches the tab's view through the TabLayout's first child, whose children
                    // are the tab views in position order, and restyles each TextView inside it:
                    // the selected tab gets the title font and the active colour.
                    val root = (venueTabs.getChildAt(0) as ViewGroup).getChildAt(tab.position) as ViewGroup
                    for (i in 0 until root.childCount) {
                        (root.getChildAt(i) as? TextView)?.apply {
                            val style = selected.then { R.style.nwsMainTitle3Font } ?: R.style.nwsTitle5Font
                            setTextAppearance(style)
                            val textColor = selected.then { R.color.nwsBodySgtCtrlActiveTextColor } ?: R.color.nwsTitleSgtCtrlInactiveTextColor
                            setTextColor(venueTabs.context.color(textColor))
                        }
                    }
                }
            }
        })

        // Visited mode builds its tabs with visit counts; other modes add fixed pub and hotel
        // tabs.
        if (mode == FinderMode.PUBS_VISITED) {
            updateVisitedTabs()
        } else {
            venueTabs.addTab(venueTabs.newTab().setText(NNSettingsString("FinderPubTabTitle")))
            venueTabs.addTab(venueTabs.newTab().setText(NNSettingsString("FinderHotelTabTitle")))
        }
    }

    private fun updateVisitedTabs() {
        // Visit membership comes from stored sets of venue id strings, so ids are compared as
        // text.
        val visitedPubs = venues.filter {
            getStringSet("pubsVisitedList").contains(it.venueId.toString())
        }

        val visitedHotels = venues.filter {
            getStringSet("hotelsVisitedList").contains(it.venueId.toString())
        }

        // The pub tab total is every venue in the list, while the hotel total counts only venues
        // in hotels. For example, with 10 venues (3 in hotels), 4 listed ids in pubsVisitedList
        // and 1 in hotelsVisitedList, the placeholders become 4 and 10 on the first tab and 1 and
        // 3 on the second.
        val totalHotels = venues.count { it.isPubInHotel }

        binding.browsePubsVenueTabs.root.run {
            // Tabs are created once; later calls only retitle them in place, which fires no new
            // tab selection.
            if (tabCount == 0) {
                addTab(newTab().setText(NNSettingsString("PubVisitedPubsTabTitle").replace("{VISITED}", "${visitedPubs.size}").replace("{TOTAL}", "${venues.size}")))
                addTab(newTab().setText(NNSettingsString("PubVisitedHotelsTabTitle").replace("{VISITED}", "${visitedHotels.size}").replace("{TOTAL}", "$totalHotels")))
            } else {
                getTabAt(0)?.text = NNSettingsString("PubVisitedPubsTabTitle").replace("{VISITED}", "${visitedPubs.size}").replace("{TOTAL}", "${venues.size}")
                getTabAt(1)?.text = NNSettingsString("PubVisitedHotelsTabTitle").replace("{VISITED}", "${visitedHotels.size}").replace("{TOTAL}", "$totalHotels")
            }
        }
    }

    /**
     * Opens the venue search.
     */
    private fun goToSearch() {
        performAction("GOTO_VENUE_SEARCH")
        // In selection mode the activity is closed after the search action is requested.
        if (mode == FinderMode.PUB_SELECTION) {
            finishActivity()
        }
    }

    /**
     * Depending on the mode the user have selected the needed venues will be displayed.
     */
    private fun showAlesOrVenues() {

        // Picks the source list for the mode: all venues, active ones, open ones, or pubs with
        // active ales; any other mode pops the fragment.
        venues = when (mode) {
            FinderMode.BROWSE_ALL -> AppSession.venues
            FinderMode.PUB_SELECTION -> AppSession.venues.filterActiveVenues()
            FinderMode.PUBS_VISITED -> AppSession.venues.filter { !it.pubIsClosed }
            FinderMode.ALE_FINDER -> {
                AppSession.pubsWithActiveAles
            }
            FinderMode.ALE_FINDER_PUBS_MATCHING -> {
                // Seeds venuesFiltered with a copy of the active-ale pubs. The list starts empty
                // when no matching venues are recorded and not every ale is selected; with 8 of 8
                // ales selected it starts from all active-ale pubs even when the match list is
                // empty.
                AppSession.venuesFiltered = AppSession.pubsWithActiveAles.toMutableList()
                if (AppSession.venuesWithSelectedAlesList.isEmpty() && AppSession.selectedAles.size != AppSession.alesList.size) emptyList() else AppSession.venuesFiltered
            }
            else -> {
                showErrorAndPop()
                return
            }
        }

        with(binding.browsePubsSearchTextview) {
            editField.hint = NNSettingsString("BrowseAllPubsTextfieldPlaceholderText")
            root.setOnClickListener { goToSearch() }
        }

        // Runs once the fragment is started and the location has been read.
        val block = {
            //If location is null we are showing the complete venues list:
            if (location == null) {
                loadVenuesWithoutLocation()
            } else {
                val location = location!!
                val venuesWithDistance: List<Venue> = AppSession.updateVenuesDistances(venues, location)
                // Other modes take the distance-annotated list as it is. In matching mode the null
                // branch falls through the elvis to filterVenues, whose result is also stored in
                // AppSession.venuesFiltered and shows either the no-results panel or the banner.
                venues =
                    (if (mode != FinderMode.ALE_FINDER_PUBS_MATCHING) venuesWithDistance else null) ?: filterVenues(venuesWithDistance.toMutableList())
                        .let { filteredVenues ->
                            AppSession.venuesFiltered = filteredVenues.toMutableList()
                            filteredVenues.isEmpty().then { showNoResults() } ?: setNotifyVisibility()

                            filteredVenues
                        }

                // The presenter receives the final list whether or not distances were added.
                presenter.init(venues, mode)

            }
        }

        withCurrentLocation(block)

        // This check runs at once, while the block above waits for the started state; it keeps the
        // visited banner showing until the visited_venues flag is set.
        if (mode == FinderMode.PUBS_VISITED && !getBoolean("visited_venues", false)) {
            setNotifyVisibility(false)
        }
    }

    /**
     * Updates the user location once the fragment is started, then runs [block].
     */
    private fun withCurrentLocation(block: () -> Unit) {
        // launchWhenStarted suspends until the fragment lifecycle reaches STARTED, so a call from
        // onViewCreated runs after onStart. The host's last location is read again on each call,
        // and a missing host leaves it null.
        lifecycleScope.launchWhenStarted {
            location = hostActivity?.lastLocation
            block()
        }
    }

    /**
     * Loads all venues when no location is available.
     */
    private fun loadVenuesWithoutLocation() {
        // Without a location the list goes to the presenter with no distances added.
        presenter.init(venues, mode)
    }

    /**
     * showWarning true hides the banner outright. With false, the banner shows until the
     * visited_venues preference is set; ale matching mode always shows it and leaves the final
     * decision to setNotificationDismissed.
     */
    private fun setNotifyVisibility(showWarning: Boolean = false) {

        with(binding) {

            browsePubsReusableNotifyView.showIf {
                !showWarning && (!getBoolean("visited_venues", false) || mode == FinderMode.ALE_FINDER_PUBS_MATCHING)
            }

            if (mode == FinderMode.ALE_FINDER_PUBS_MATCHING) {
                // When the setting asks for the banner every session, the dismissed state is the
                // session flag and a dismiss sets it. Otherwise the state comes from the stored
                // aleFinderNotificationDismissed preference, and the dismiss click does not write
                // to it.
                with(NNSettingsBool("AleFinderNotificationShowsEverySession")) {
                    if (this@with) {
                        setNotificationDismissed(AppSession.aleFinderResultsNotificationDismissed, showWarning = true)
                    } else {
                        setNotificationDismissed(dismissed = getBoolean("aleFinderNotificationDismissed", false), showWarning = false)
                    }
                }
            } else {
                // Replaces the {ICON} placeholder with a space that carries the visited-venue icon
                // span.
                SpanFormatter.from(NNSettingsString("PubsVisitedNotificationFirstText"))
                    .with("{ICON}", " ")
                    .span(IconSpan(root.context, R.drawable.icn_visited_venue))
                    .into(browsePubsReusableNotifyView.browsePubsNotifyViewFirstTextView)
                browsePubsReusableNotifyView.browsePubsNotifyViewSecondTextView.text = NNSettingsString("PubsVisitedNotificationSecondText")

                // Dismissing here only hides the view; nothing is stored.
                browsePubsReusableNotifyView.browsePubsNotifyViewDismissButton.setOnClickListener { browsePubsReusableNotifyView.gone() }
            }
        }
    }

    /**
     * Reuses the visited banner for the ale notice by hiding its titles and swapping its texts. It
     * never makes the banner visible itself, so visibility still comes from setNotifyVisibility.
     */
    private fun setNotificationDismissed(dismissed: Boolean, showWarning: Boolean) {

        with(binding) {
            if (dismissed) {
                browsePubsReusableNotifyView.gone()
            } else {
                browsePubsReusableNotifyView.apply {
                    browsePubsNotifyViewFirstTitle.gone()
                    browsePubsNotifyViewSecondTitle.gone()
                    browsePubsNotifyViewFirstTextView.text = NNSettingsString("AlesNotificationFirstText")
                    browsePubsNotifyViewSecondTextView.text = NNSettingsString("AlesNotificationSecondText")

                    browsePubsNotifyViewDismissButton.setOnClickListener {
                        browsePubsReusableNotifyView.gone()
                        if (showWarning) {
                            AppSession.aleFinderResultsNotificationDismissed = true
                        }
                    }
                }
            }
        }
    }

    override fun setAleFinderViewVisibility(shouldShowTabs: Boolean) {
        // Stays hidden for an empty list even when the presenter asks to show it.
        binding.browsePubsAleFinderViews.root.showIf { shouldShowTabs && venues.isNotEmpty() }
    }

    private fun showNoResults() {
        with(binding) {
            // Swaps the list UI for the no-results panel, whose button closes the activity.
            browsePubsNoResults.show()
            browsePubsNoResults.nwsButton.setOnClickListener { finishActivity() }
            // Passing true hides the banner behind the panel.
            setNotifyVisibility(true)
            browsePubsVenueTabs.gone()
            browsePubsSearchTextview.gone()
            browsePubsCountriesTabs.gone()
            browsePubsViewpager.gone()

            (hostActivity as FinderActivity).hideActionText(true)
            hideLoader()
        }
    }

    override fun resetTabPosition() {
        binding.browsePubsVenueTabs.root.getTabAt(0)?.select()
    }

    /**
     * Keeps the venues matching the distance and ale filters, sorted by distance.
     */
    private fun filterVenues(venueList: MutableList<Venue>): List<Venue> {
        // -1.0 means no distance limit. With a limit, venues must be within it and also appear in
        // venuesWithSelectedAlesList, so an empty match list removes everything; without a limit
        // the ale match applies only when that list is not empty. For example, limit 5.0, venues
        // at 2, 4 and 7 miles, and matches holding the 2 and 7 mile ones leave only the 2 mile
        // venue.
        if (AppSession.filterDistance != -1.0) {
            venueList.retainAll { it.distanceValueInMiles() <= AppSession.filterDistance }
            venueList.retainAll { venue -> AppSession.venuesWithSelectedAlesList.any { it.venueId == venue.venueId } }
        } else if (AppSession.venuesWithSelectedAlesList.isNotEmpty()) {
            venueList.retainAll { venue -> AppSession.venuesWithSelectedAlesList.any { it.venueId == venue.venueId } }
        }
        // The input list is changed in place, then a copy sorted nearest first is returned.
        return venueList.sortedBy { it.distanceValueInMiles() }
    }

    private fun finishActivityWithError() {
        toast(NNSettingsString("FinderLoadVenuesErrorMessage"))
        finishActivity()
    }

    private fun updateVenuesList(newVenues: List<Venue>) {
        // With a location the list is measured again and handed to the presenter as a fresh list;
        // without one it is sorted by title. In both cases venues ends up as the new list, then
        // the presenter refreshes the current tab and the flat adapter is rebuilt.
        venues = location?.run {
            AppSession.updateVenuesDistances(newVenues, this).also {
                venues = it
                presenter.setVenues(it.toList())
            }
        }

        //If we dont have a location the order we need will be alphabetically
            ?: newVenues.sortedBy { it.title }
                .also {
                    venues = it
                    presenter.setVenues(it)
                }
        presenter.updateVenueList(isHotelTab)
        setRecyclerviewAdapter()

    }

    private fun showErrorAndPop() {
        toast(NNSettingsString("BrowsePubsErrorMessage"))
        // Pops this fragment from the parent's back stack at once rather than on a later frame.
        parentFragmentManager.popBackStackImmediate()
    }

    override fun displayAlertNewPubsVisited(newPubs: List<DatabaseOrder>) {
        context?.apply {
            // The dialog gets a callback that refreshes the current list and the visited tab
            // counts.
            val dialogUpdate = { presenter.updateVenueList(isHotelTab);updateVisitedTabs() }
            safeShow(NewPubsVisitedDialog(this, newPubs, dialogUpdate).create())
        }
    }

    override fun setRecyclerviewAdapter() {
        with(binding.browsePubsAleFinderViews.reusableItemVenueList) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

            // A new adapter is built on each call from
            // AppSession.sortVenuesByLocationOrAlphabetically over the current venues and
            // location.
            venueListAdapter = VenueListAdapter(AppSession.sortVenuesByLocationOrAlphabetically(venues, location))

            adapter = venueListAdapter
            hideLoader()
        }
    }

    override fun setCountriesTabsVisibility(shouldShowTabs: Boolean) {
        binding.browsePubsCountriesTabs.root.showIf { shouldShowTabs }
    }

    override fun setSearchTextViewVisibility(shouldShowTabs: Boolean) {
        if (shouldShowTabs) {
            binding.browsePubsSearchTextview.show()
        } else {
            binding.browsePubsSearchTextview.gone()
        }
    }

    override fun setPubsPagerVisibility(shouldShowTabs: Boolean) {
        binding.browsePubsViewpager.showIf { shouldShowTabs }
    }

    override fun setVenueTabsVisibility(shouldShowTabs: Boolean) {
        binding.browsePubsVenueTabs.root.showIf { shouldShowTabs }
    }

    override fun initCountriesTabs(tabNames: List<Int>) {
        with(binding.browsePubsCountriesTabs.root) {

            // Gives the country tabs the same selected and unselected styling as the venue tabs.
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    changeBackground(tab, true)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    changeBackground(tab, false)
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}

                private fun changeBackground(tab: TabLayout.Tab?, selected: Boolean) {
                    tab?.let {
                        val root = (getChildAt(0) as ViewGroup).getChildAt(tab.position) as ViewGroup
                        for (i in 0 until root.childCount) {
                            (root.getChildAt(i) as? TextView)?.apply {
                                val style = selected.then { R.style.nwsMainTitle3Font } ?: R.style.nwsTitle5Font
                                setTextAppearance(style)
                                val textColor = selected.then { R.color.nwsBodySgtCtrlActiveTextColor } ?: R.color.nwsTitleSgtCtrlInactiveTextColor
                                setTextColor(this@with.context.color(textColor))
                            }
                        }
                    }
                }
            })
        }
    }

    override fun clearAdapterFragments() {
        pagerAdapter?.clearAdapterFragments()
    }

    override fun setViewPagerAdapter(groupedVenues: GroupedVenues) {
        pagerAdapter = PubsPagerAdapter(groupedVenues)
        binding.browsePubsViewpager.adapter = pagerAdapter
        // Each country tab takes its title from the group at the same index in sortedTopGroups,
        // the same list that sets the page count.
        TabLayoutMediator(binding.browsePubsCountriesTabs.browsePubsCountriesTabs, binding.browsePubsViewpager) { tab, position ->
            tab.text = groupedVenues.sortedTopGroups[position].country
        }.attach()

        hideLoader()
    }

    override fun onItemSelected(venueId: Long, name: String) {
        when (mode) {
            FinderMode.PUB_SELECTION -> {
                // An id missing from the current list ends the click without any action.
                val venue = venues.firstOrNull { it.venueId == venueId } ?: return
                checkIfPubSelectionDialogCanBeShown(venue, "OrderLandingVenueSelectionDialogEnabled")
            }

            // In visited mode a click only recounts the visited tabs.
            FinderMode.PUBS_VISITED -> updateVisitedTabs()

            FinderMode.ALE_FINDER -> {
                val venue = venues.firstOrNull { it.venueId == venueId } ?: return
                // Closed venues open the details page instead of the ales screen.
                if (venue.isClosed()) {
                    val context = context ?: return
                    startActivity(PubDetailsActivity.createIntent(context, venue.venueId.toString(), isHotelTab))
                    return
                }
                lifecycleScope.launch {
                    // The context is checked again inside the coroutine, since the fragment can
                    // detach before it runs.
                    val context = context ?: return@launch
                    startActivity(AlesInPubActivity.createIntent(context, AleSearchType.REFINED, venue.venueId, venue.name))
                }
            }

            else -> {
                context?.let {
                    startActivity(PubDetailsActivity.createIntent(it, venueId.toString(), isHotelTab))
                }
            }
        }
    }

    /**
     * As an inner adapter bound to this fragment, its pages are children of this fragment, which
     * is why updateDistance and clearAdapterFragments walk childFragmentManager.
     */
    inner class PubsPagerAdapter(private val groupedVenues: GroupedVenues) : FragmentStateAdapter(this@BrowsePubsFragment) {

        override fun getItemCount() = groupedVenues.sortedTopGroups.size

        override fun createFragment(position: Int): Fragment {
            val country = groupedVenues.sortedTopGroups[position]
            // Each page gets one country group's subgroups and the current mode.
            return BrowsePubsPagerFragment.newInstance(country.subGroupedVenues, mode)
        }

        fun updateDistance() {
            // Only BrowsePubsPagerFragment children get the update; other children are skipped.
            childFragmentManager.fragments.forEach {
                (it as? BrowsePubsPagerFragment)?.updatePagerDistance()
            }
        }

        /**
         * Iterate through each fragment and remove it
         */
        fun clearAdapterFragments() {
            // Every child fragment is removed with an immediate commit that is allowed after state
            // saving, and the adapter is then notified of the change.
            childFragmentManager.fragments.forEach {
                childFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
            }

            notifyDataSetChanged()
        }
    }

    /**
     * Adapter for a venue list.
     */
    inner class VenueListAdapter(private val venues: List<Venue>) : RecyclerView.Adapter<VenueViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = VenueViewHolder(
            VenueItemBinding.inflate(parent.layoutInflater(), parent, false))

        override fun onBindViewHolder(holder: VenueViewHolder, position: Int) {
            val venue = venues[position]
            // The unit preference is read on every bind, defaults to miles, and picks the format
            // key used for the row.
            val distanceFormat = getBoolean("measureInMiles", true).then { "BrowseAllPubsDistanceFormat" } ?: "BrowseAllPubsDistanceFormatKm"
            holder.bindData(venue, NNSettingsString(distanceFormat))
        }

        override fun getItemCount() = venues.size
    }

    /**
     * Binds one venue row; the row click opens the ales screen for the venue whatever its status.
     */
    inner class VenueViewHolder(private val itemBinding: VenueItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bindData(venue: Venue, distanceFormat: String) {
            with(itemBinding) {
                reusableItemVenueNearestText.gone()

                // Visited venues get their name drawn with the visited icon; the others show the
                // plain title.
                val hasVisited = isPubVisited(venue.venueId.toString())

                if (hasVisited) {
                    ProductIcons.setProductIcons(
                        reusableItemVenueName,
                        venue.title,
                        0,
                        emptyList(),
                        listOf("icn_visited_pub_finder")
                    )
                } else {
                    reusableItemVenueName.text = venue.title
                }

                reusableItemVenueAddress.text = venue.browsePubsAddressFormat()

                reusableItemVenueDistance.run {
                    val distance = venue.distanceValueInMiles()
                    val useMiles = getBoolean("measureInMiles", true)
                    val distanceText: String = venue.distanceDisplay(useMiles, distanceFormat)
                    val shouldShowDistance = venue.shouldShowDistance

                    // Distance shows only when it is zero or more and the venue allows it.
                    showIf { distance >= 0 && shouldShowDistance }
                    text = distanceText

                    // The colour threshold is compared against miles even when the text is shown
                    // in kilometres; for example, with a threshold of 10, a venue 12 miles away
                    // gets the dark shade.
                    val threshold = NNSettingsInt("DistanceFromPubColourChangeThreshold")
                    setTextColor(
                        context.color(
                            (distance > threshold).then { R.color.nws_dark_shade } ?: R.color.nwsBodyDefaultTextColor
                        )
                    )
                }

                // Debounced, so a quick double tap is less likely to open two screens.
                root.onClickDebounced {
                    val context = root.context
                    startActivity(
                        AlesInPubActivity.createIntent(
                            context,
                            AleSearchType.REFINED,
                            venue.venueId,
                            venue.name
                        )
                    )
                }

                with(reusableItemVenueStatus) {
                    // Status text takes the venue's own colour, and its visibility is left to
                    // showIfNotBlank with the status message.
                    setTextColor(venue.statusMessageColour)
                    showIfNotBlank(venue.statusMessage)
                }

            }
        }
    }
}
