/*
 * Shows the filtered choices in the main options RecyclerView through a ChoicesAdapter stored in
 * the fragment's adapter property.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R

class ChoiceFragment : OptionFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(getFilteredChoicesList()) {
            adapter = ChoicesAdapter(this)
            with(requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout).findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)) {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // The label selects the fragment's adapter, because a bare adapter inside this
                // block means the RecyclerView's property.
                adapter = this@ChoiceFragment.adapter
            }
        }
    }
}
