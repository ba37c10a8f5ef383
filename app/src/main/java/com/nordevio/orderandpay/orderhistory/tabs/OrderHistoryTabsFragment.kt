/*
 * Hosts the order-history tabs: a pager filled by TabsPagerAdapter and a tab strip kept in step
 * with it by TabLayoutMediator. The mediator reads each tab's title from the adapter's
 * getPageTitle for that position.
 */
package com.nordevio.orderandpay.orderhistory.tabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayoutMediator
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.databinding.OrderHistoryTabsBinding
import tabs.OrderHistoryTabsPresenter
import tabs.TabsPagerAdapter
import extensions.show
import mvp.ActivityView

class OrderHistoryTabsFragment : WSFragment<OrderHistoryTabsBinding, ActivityView, OrderHistoryTabsPresenter>() {

    companion object {
        fun newInstance(): OrderHistoryTabsFragment = OrderHistoryTabsFragment()
    }

    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): OrderHistoryTabsBinding = OrderHistoryTabsBinding.inflate(layoutInflater, container, false)

    override fun createPresenter(): OrderHistoryTabsPresenter = OrderHistoryTabsPresenter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            val adapter = TabsPagerAdapter(this@OrderHistoryTabsFragment)
            val tabs = tabLayout.tabLayout.apply {
                // The tab strip sits in an included layout and is made visible before it is wired
                // to the pager.
                show()
            }
            // The adapter must be set before attach(), because TabLayoutMediator throws if the
            // pager has no adapter when it attaches.
            tabsPager.adapter = adapter
            TabLayoutMediator(tabs, tabsPager) { tab, position ->
                tab.text = adapter.getPageTitle(position)
            }.attach()
        }
    }
}
