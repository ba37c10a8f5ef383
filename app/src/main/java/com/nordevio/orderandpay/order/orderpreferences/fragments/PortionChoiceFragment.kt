/*
 * Shows the inherited, filtered choices in a vertical list through a new choices adapter. The
 * parent option fragment class runs its own view setup first and holds the shared adapter and
 * filtered list.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nordevio.orderandpay.R

class PortionChoiceFragment : OptionFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before the block below, where the bare name adapter means the RecyclerView's
        // own property.
        adapter = ChoicesAdapter(filteredChoicesList)

        view.findViewById<View>(R.id.fragment_order_pref_main_options_layout).apply {

            with(findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)) {
                layoutManager = LinearLayoutManager(context)
                adapter = this@PortionChoiceFragment.adapter
            }

        }
    }
}
