/*
 * Shows the portion choices list through a new choices adapter and hides the section title. When
 * the relevant product has additional portion options, it also wires a customise button. That
 * product is the order preference's drink when one is set, otherwise the presenter's product. Both
 * come from the presenter of the parent OrderPreferencesDialogFragment. A click hands this
 * fragment, the order preference and the drink flag back to that presenter.
 */
package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.addtobag.CustomiseCell
import com.nordevio.orderandpay.order.menu.model.Product
import com.nordevio.orderandpay.order.orderpreferences.OrderPreferencesDialogFragment

import extensions.isNotNullOrEmpty
import extensions.then
import extensions.gone

class PortionFragment : OptionFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = ChoicesAdapter(filteredChoicesList)

        view.findViewById<View>(R.id.fragment_order_pref_main_options_layout).apply {

            with(findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)) {
                layoutManager = LinearLayoutManager(context)
                adapter = this@PortionFragment.adapter
            }

            with(findViewById<View>(R.id.fragment_order_pref_option_title)) { // Title
                gone()
            }

            // Null when this fragment is not hosted by an OrderPreferencesDialogFragment, which
            // leaves the customise button unconfigured.
            val presenter = (parentFragment as? OrderPreferencesDialogFragment)?.presenter

            // An empty product means that no drink belongs to the order preference
            val hasDrink = presenter?.orderPreference?.drink != Product()
            // If the then-expression yields null, the elvis operator falls back to the presenter's
            // product, so the option check still has a product to inspect.
            val product = hasDrink.then { presenter?.orderPreference?.drink } ?: presenter?.product

            // The presenter null check also smart-casts presenter to non-null for the block below;
            // with no order preference, the button keeps whatever state the layout gives it.
            if (product?.additionalPortionOptions.isNotNullOrEmpty() && presenter != null) {
                presenter.orderPreference?.let { orderPreference ->
                    val customiseCell: CustomiseCell =
                        findViewById<CustomiseCell>(R.id.fragment_order_pref_customise_button).apply {
                            init(orderPreference)
                            setOnClickListener {
                                presenter.onPortionCustomiseClicked(this@PortionFragment, orderPreference, hasDrink)
                            } // on click listener
                        } // apply fragment_order_pref_customise_button

                    // The button's top separator is reached through its view binding and hidden.
                    with(customiseCell.binding.customiseButtonTopSeparator) {
                        gone()
                    } // with
                } // let
            } // if

        }
    }

}
