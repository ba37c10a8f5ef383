/*
 * Shows venues grouped into view-pager pages, choosing which venues by the finder mode stored in
 * the arguments. onViewCreated reads the mode, filters SelectedTableHolder.venuesList, waits for a
 * location and hands the list (passed through getClosestVenues when a location exists) to
 * BrowsePubsPresenter. The presenter answers through setViewPagerAdapter, and each page is a
 * BrowsePubsPagerFragment given this fragment as its Callback, so taps come back to
 * onItemSelected. In PUBS_VISITED mode the tab titles show visited/total counts read from Prefs
 * string sets, and a notice stays visible until its cross is tapped.
 */
package com.nordevio.orderandpay.finder.browse

import extensions.toast
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.finder.model.ListVenue
import com.nordevio.orderandpay.pubdetails.PubDetailsActivity
import com.nordevio.orderandpay.utils.FullWidthTabLayout
import app.order.core.Finder.FinderMode
import app.order.core.SelectedTableHolder
import mvp.BasePresenter
import core.app.main.base.Callback
import com.nordevio.orderandpay.databinding.FragmentBrowsePubsBinding
import browsepubs.BrowsePubsPresenter
import browsepubs.BrowsePubsView
import helpers.IconSpan
import utils.LocationHelper
import core.app.main.util.TemplateBuilder
import core.common.android.ext.prefs.Prefs
import extensions.showIf
import settings.NNSettingsBool
import settings.NNSettingsString
import helpers.filterActiveVenues
import app.toolkit.android.core.ui.common.extensions.showLoader
import com.nordevio.orderandpay.helpers.showPubSelectionDialog
import kotlinx.android.synthetic.main.fragment_browse_pubs.*

class BrowsePubsFragment : WSFragment(), BrowsePubsView, Callback {
    private lateinit var binding: FragmentBrowsePubsBinding
    // Replaced in onViewCreated; a missing mode, or one other than the three handled, makes the
    // fragment pop itself instead.
    private var finderMode = FinderMode.NO_SELECTION // Finder Mode
    // Empty until onViewCreated and then kept for id lookups in onItemSelected and for the counts
    // in updateTabTitles.
    private var venues: List<ListVenue> = listOf()
    // Stays null until the presenter calls setViewPagerAdapter, so onResume skips page refreshes
    // before then.
    private var pagerAdapter: PagerAdapter? = null
    private var hotelMode: Boolean = false

    companion object {
        /**
         * The argument key must match the one read in onViewCreated, or the fragment shows an
         * error and pops.
         */
        fun createInstance(mode: FinderMode): BrowsePubsFragment {
            val fragment = BrowsePubsFragment()
            val bundle = Bundle()
            bundle.putSerializable("FINDER_MODE_EXTRA", mode)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        showLoader()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBrowsePubsBinding.inflate(inflater)
        return binding.root
    }

    override fun createPresenter(): BasePresenter {
        return BrowsePubsPresenter()
    }

    override fun onItemSelected(item: Any?) {
        // The item must be a Number holding the venue id; it is widened to Long to compare with
        // venueId, and any other type makes the cast throw.
        val venueID = (item as Number).toLong()
        when (finderMode) {
            FinderMode.ORDER_LANDING -> {
                // An id not found in venues leaves selectedPub null, so no dialog is shown.
                val selectedPub = venues.firstOrNull { it.venueId == venueID }
                selectedPub?.let {
                    showPubSelectionDialog(it, "OrderLandingVenueSelectionDialogEnabled")
                }
            }
            // In visited mode a selection only recomputes the visited counts shown in the tab
            // titles.
            FinderMode.PUBS_VISITED -> updateTabTitles()
            else -> startActivity(context?.let {
                PubDetailsActivity.createIntent(it, venueID.toString(), hotelMode, null)
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Each page already attached to the child fragment manager gets notifyDataSetChanged so it
        // redraws with any data changed while the user was away.
        pagerAdapter?.let { viewPagerAdapter ->
            childFragmentManager.fragments
                .mapNotNull { it as? BrowsePubsPagerFragment }
                .forEach { it.adapter?.notifyDataSetChanged() }
        }
        if (finderMode == FinderMode.PUBS_VISITED) {
            updateTabTitles()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast yields null both when the argument is missing and when it holds another
        // type.
        val mode = arguments?.getSerializable("FINDER_MODE_EXTRA") as? FinderMode
        if (mode == null) {
            toast(NNSettingsString("BrowsePubsErrorMessage"))
            fragmentManager?.popBackStackImmediate()
            return
        }
        finderMode = mode
        // With 10 venues of which 2 have pubIsClosed, PUBS_VISITED keeps 8 while BROWSE_ALL keeps
        // all 10.
        venues = when (finderMode) {
            FinderMode.BROWSE_ALL -> SelectedTableHolder.venuesList
            FinderMode.ORDER_LANDING -> filterActiveVenues(SelectedTableHolder.venuesList)
            FinderMode.PUBS_VISITED -> SelectedTableHolder.venuesList.filter { !it.pubIsClosed }
            else -> {
                toast(NNSettingsString("BrowsePubsErrorMessage"))
                fragmentManager?.popBackStackImmediate()
                return
            }
        }
        binding.searchBinding?.searchField?.hint = NNSettingsString("BrowseAllPubsTextfieldPlaceholderText")
        // The success callback checks isAdded because the location arrives asynchronously and the
        // fragment may be detached by then; a null location or the failure callback both fall back
        // to the list in its current order.
        LocationHelper.getCurrentLocation(
            { locationResult ->
                if (isAdded) {
                    val location = locationResult?.lastLocation
                    if (location == null) {
                        (presenter as BrowsePubsPresenter).init(venues, finderMode)
                    } else {
                        (presenter as BrowsePubsPresenter).init(SelectedTableHolder.getClosestVenues(venues, location), finderMode)
                    }
                }
            },
            {
                (presenter as BrowsePubsPresenter).init(venues, finderMode)
            }
        )
        binding.searchBinding?.root?.setOnClickListener { performAction("GOTO_SEARCH") }
        // The notice appears only while the "visited_venues" flag is false; tapping its cross sets
        // the flag and hides the view.
        if (finderMode == FinderMode.PUBS_VISITED && !(Prefs.getBoolean("visited_venues", false))) {
            with(browse_pubs_visited_notify_view) {
                this.showIf { true }
                // The {ICON} placeholder is replaced by a space that carries the visited-venue icon
                val template = TemplateBuilder(NNSettingsString("PubsVisitedNotificationFirstText"))
                template.with("{ICON}", " ")
                template.span(IconSpan(this.context, R.drawable.icn_visited_venue))
                template.into(this.findViewById<TextView>(R.id.pubs_visited_notify_view_first_text_view))
                this.findViewById<ImageView>(R.id.pubs_visited_notify_view_cross_image_view).setOnClickListener {
                    Prefs.putBoolean("visited_venues", true)
                    browse_pubs_visited_notify_view.visibility = View.GONE
                }
            }
        }
    }

    // Each call builds a new adapter, replacing any pages from earlier results.
    override fun setViewPagerAdapter(
        filteredVenuesTitleMap: LinkedHashMap<Int, String>,
        sortedFilteredVenuesMap: Map<Int, LinkedHashMap<String, List<ListVenue>>>,
        newTabCount: Int
    ) {
        pagerAdapter = PagerAdapter(sortedFilteredVenuesMap, filteredVenuesTitleMap)
        binding.browsePubsViewpager.adapter = pagerAdapter
    }

    // The page count is the number of groups, and pages follow the key order of sortedVenuesMap.
    inner class PagerAdapter(private val sortedVenuesMap: Map<Int, LinkedHashMap<String, List<ListVenue>>>,
                             private val titleMap: LinkedHashMap<Int, String>
    ) : FragmentPagerAdapter(childFragmentManager) {

        override fun getCount(): Int {
            return sortedVenuesMap.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (NNSettingsBool("BrowseAllPubsShouldCapitaliseTopGroupTitles")) {
                // Title keys are 1-based, so page 0 reads key 1; a missing key gives a null title.
                titleMap[position + 1]?.toUpperCase()
            } else {
                titleMap[position + 1]
            }
        }

        override fun getItem(position: Int): Fragment {
            // The map's keys are indexed in iteration order, so a position past the last key
            // throws.
            val listTitleWithVenues = sortedVenuesMap.keys.toList()[position]
            // Groups become (name, venues) pairs sorted by name, e.g. "B", "A" turns into "A",
            // "B"; a missing key gives an empty page.
            val sortedListWithVenues = sortedVenuesMap[listTitleWithVenues]?.toList()
                ?.sortedWith(Comparator { o1, o2 -> compareValues(o1.first, o2.first) }) ?: listOf()
            return BrowsePubsPagerFragment.newInstance(sortedListWithVenues, finderMode, this@BrowsePubsFragment)
        }
    }

    private fun updateTabTitles() {
        // Venue ids are compared as strings with the stored sets; with 10 venues and 4 of their
        // ids stored, the pubs tab reads {VISITED} as 4 and {TOTAL} as 10.
        val pubsVisitedIds: List<ListVenue> = venues.filter { Prefs.getStringSet("pubsVisitedList").contains(it.venueId.toString()) }
        val hotelsVisitedIds: List<ListVenue> = venues.filter { Prefs.getStringSet("hotelsVisitedList").contains(it.venueId.toString()) }
        // The hotels tab total counts only venues flagged as being in a hotel, while the pubs tab
        // total is every venue.
        val hotelsCount = venues.count { it.isPubInHotel }

        (binding.tabLayout as? FullWidthTabLayout)?.let {
            // The first call creates both tabs; later calls only rewrite their text, so repeated
            // calls from onResume and onItemSelected never add duplicate tabs.
            if (it.tabCount == 0) {
                it.addTab(it.newTab().apply {
                    this.text = NNSettingsString("PubVisitedPubsTabTitle")
                        .replace("{VISITED}", pubsVisitedIds.size.toString())
                        .replace("{TOTAL}", venues.size.toString())
                })
                it.addTab(it.newTab().apply {
                    this.text = NNSettingsString("PubVisitedHotelsTabTitle")
                        .replace("{VISITED}", hotelsVisitedIds.size.toString())
                        .replace("{TOTAL}", hotelsCount.toString())
                })
            } else {
                // Tab 0 is taken to be the pubs tab and tab 1 the hotels tab, matching the order
                // they were added in.
                it.getTabAt(0)?.text = NNSettingsString("PubVisitedPubsTabTitle")
                    .replace("{VISITED}", pubsVisitedIds.size.toString())
                    .replace("{TOTAL}", venues.size.toString())
                it.getTabAt(1)?.text = NNSettingsString("PubVisitedHotelsTabTitle")
                    .replace("{VISITED}", hotelsVisitedIds.size.toString())
                    .replace("{TOTAL}", hotelsCount.toString())
            }
        }
    }
}
