/*
 * Shows grouped venue lists in a full-size vertical RecyclerView built in code rather than
 * inflated. newInstance stores the groups, mode and selection callback in plain fields before the
 * view exists. onViewCreated then hands them to a PubsPagerAdapter and adds a VenueItemDecoration
 * bound to that same adapter, so the decoration and the list read the same data.
 */
package com.nordevio.orderandpay.finder.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.order.core.Finder.FinderMode
import com.nordevio.orderandpay.base.Callback
import com.nordevio.orderandpay.finder.model.ListVenue

class BrowsePubsPagerFragment : Fragment() {

    /**
     * Set only by newInstance and not kept in the arguments Bundle; onViewCreated reads it, so it
     * must be assigned before the view is created.
     */
    private lateinit var venueSelectedCallback: Callback<Long>
    private lateinit var recycler: RecyclerView
    private var adapter: PubsPagerAdapter? = null
    /**
     * Each pair holds a String and its venues, passed unchanged to the adapter; stays empty unless
     * newInstance supplies a list.
     */
    private var venues: List<Pair<String, List<ListVenue>>> = emptyList()
    private var finderMode: FinderMode? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        recycler = RecyclerView(inflater.context).apply { layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) }
        return recycler
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = PubsPagerAdapter(venues, venueSelectedCallback, finderMode)
        recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.VERTICAL, false)
        recycler.adapter = adapter
        // The decoration receives the adapter the recycler uses, built two lines above.
        recycler.addItemDecoration(VenueItemDecoration(recycler, adapter ?: PubsPagerAdapter(venues, venueSelectedCallback, finderMode)))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(venues: List<Pair<String, List<ListVenue>>>, finderMode: FinderMode, venueSelectedCallback: Callback<Long>) = BrowsePubsPagerFragment().apply {
            this.venues = venues
            this.venueSelectedCallback = venueSelectedCallback
            this.finderMode = finderMode
        }
    }

}
