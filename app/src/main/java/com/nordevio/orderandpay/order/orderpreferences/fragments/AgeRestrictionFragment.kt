/*
 * Lists the filtered choices in the main options RecyclerView through a ChoicesAdapter held by the
 * fragment. It also hides that layout's title view.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import extensions.gone
import com.nordevio.orderandpay.R

class AgeRestrictionFragment : OptionFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(getFilteredChoicesList()) {
            adapter = ChoicesAdapter(this)
            with(requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout).findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)) {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // Qualified with the fragment, since a bare adapter inside this block is the
                // RecyclerView's own property.
                adapter = this@AgeRestrictionFragment.adapter
            }
        }

        // The option title in the main layout is hidden, so only the list is shown.
        with(requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout).findViewById<View>(R.id.fragment_order_pref_option_title)) {
            gone()
        }
    }
}
