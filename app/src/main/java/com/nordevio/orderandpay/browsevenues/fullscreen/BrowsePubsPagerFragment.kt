/*
 * Shows grouped venue lists in a full-size RecyclerView built in code. The caller must set venues,
 * the selection callback and mode before the view is created. onViewCreated hands them to one
 * adapter, which the list and its item decoration share.
 */
package com.nordevio.orderandpay.browsevenues.fullscreen

import com.nordevio.orderandpay.WSConstants
import com.nordevio.orderandpay.base.SelectionCallback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nordevio.orderandpay.browsevenues.model.ListVenue

class BrowsePubsPagerFragment : Fragment() {

    lateinit var recycler: RecyclerView

    /**
     * Read once in onViewCreated, so reassigning it later does not reach the existing adapter.
     */
    var venues : List<Pair<String, List<ListVenue>>> = emptyList()
    /**
     * Must be assigned before onViewCreated, or reading this lateinit property throws.
     */
    lateinit var venueSelectedCallback: SelectionCallback<Long>
    private var adapter: BrowsePubsAdapter? = null
    var mode : WSConstants.FinderMode? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = RecyclerView(inflater.context, null)
            .apply {
                // Kept so onViewCreated can set up the list without casting its view argument.
                recycler = this
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = BrowsePubsAdapter(venues, venueSelectedCallback, mode)
        with (recycler) {
            layoutManager = LinearLayoutManager(context)
            this.adapter = this@BrowsePubsPagerFragment.adapter

            // The decoration gets the list's own adapter, so both work from the same venue groups.
            val itemDecoration = VenueItemDecoration(
                    this,
                    this@BrowsePubsPagerFragment.adapter ?: BrowsePubsAdapter(
                            venues,
                            venueSelectedCallback,
                            mode
                    ))
            addItemDecoration(itemDecoration)
        }
    }
}
