/*
 * Shows the filtered choices in the main options RecyclerView through a ChoicesAdapter kept in the
 * fragment's adapter property. It also sets the centre text from the "AddonsExpandOptionsText"
 * setting.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R

class AddonFragment : OptionFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(getFilteredChoicesList()) {
            // Inside with(list), adapter resolves to the fragment's property, which the
            // RecyclerView then uses.
            adapter = ChoicesAdapter(this)
            with(requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout).findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)) {
                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                // The qualified receiver is needed because a bare adapter here would mean the
                // RecyclerView's own property.
                adapter = this@AddonFragment.adapter
            }

            with(requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout).findViewById<TextView>(R.id.fragment_order_pref_option_center_text)) {
                text = NNSettingsString("AddonsExpandOptionsText")
            }
        }
    }
}
