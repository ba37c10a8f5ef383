/*
 * Shows grouped venues in a full-screen vertical list and passes item taps up to the parent browse
 * fragment. The companion factory stores the venue map and finder mode as plain fields.
 * onCreateView builds a bare RecyclerView. onViewCreated then creates the pager adapter, copies
 * the hotel-tab flag from the parent and attaches a distance decoration. updatePagerDistance only
 * asks the adapter to redraw its rows, so it does nothing before the view exists.
 */
package com.nordevio.orderandpay.venues.fullscreen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.venues.model.Venue
import app.order.core.Finder.FinderMode
import listeners.ItemListener
import pager.PagerDistanceDecoration
import pager.PubsPagerAdapter

class BrowsePubsPagerFragment : Fragment() {

    private lateinit var recycler: RecyclerView
    private var adapter: PubsPagerAdapter? = null
    private var venuesMap: Map<String, List<Venue>> = mapOf()
    private var mode: FinderMode? = null

    fun updatePagerDistance() {
        adapter?.notifyDataSetChanged()
    }

    companion object {

        fun newInstance(venuesMap: Map<String, List<Venue>>,
                        mode: FinderMode) = BrowsePubsPagerFragment().apply {
            this.venuesMap = venuesMap
            this.mode = mode
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        recycler = RecyclerView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }
        return recycler
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PubsPagerAdapter(venuesMap, itemListener, mode)
        // This is false when the parent is not a BrowsePubsFragment or when its flag is unset.
        adapter?.isHotelTab = (parentFragment as? BrowsePubsFragment)?.isHotelTab == true
        recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
        recycler.adapter = adapter
        recycler.addItemDecoration(
                PagerDistanceDecoration(recycler, adapter ?: PubsPagerAdapter(venuesMap, itemListener, mode)))
    }

    /**
     * This is declared after onViewCreated but initialised during construction, so it already
     * exists when the adapter receives it.
     */
    private val itemListener = object : ItemListener<Long> {
        override fun onItemSelected(id: Long, itemType: String) {
            (parentFragment as? BrowsePubsFragment)?.onItemSelected(id, itemType)
        }
    }
}
