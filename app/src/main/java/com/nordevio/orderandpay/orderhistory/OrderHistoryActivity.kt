/*
 * Hosts the order history screens in one fragment container. On first creation it adds either the
 * tabbed view or the full list, depending on whether the session has a selected pub. Detail and
 * receipt screens replace the current fragment and go on the back stack, and back navigation pops
 * them. It also shows an uninstall announcement panel while a stored preference flag is false, and
 * logs a screen analytics event.
 */
package com.nordevio.orderandpay.orderhistory

import analytics.Analytics
import android.os.Bundle
import android.view.View
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityOrderHistoryBinding
import com.nordevio.orderandpay.orderhistory.detail.OrderHistoryDetailsFragment
import com.nordevio.orderandpay.orderhistory.list.OrderHistoryListFragment
import com.nordevio.orderandpay.orderhistory.list.OrderHistoryListFragment.Companion.ViewMode.ALL
import com.nordevio.orderandpay.orderhistory.model.OrderHistoryItem
import com.nordevio.orderandpay.orderhistory.receipt.OrderHistoryReceiptFragment
import com.nordevio.orderandpay.orderhistory.tabs.OrderHistoryTabsFragment
import extensions.show
import extensions.viewBinding
import history.OrderHistoryPresenter
import mvp.ActivityView
import preferences.PreferenceStore
import session.AppSession
import settings.NNSettingsString

class OrderHistoryActivity: WSActivity<ActivityView, OrderHistoryPresenter>() {
    private val binding by viewBinding(ActivityOrderHistoryBinding::inflate)

    /**
     * Uses replace with addToBackStack so that back restores the previous screen.
     * commitAllowingStateLoss lets the commit go through even after the activity's state is saved,
     * but the transaction can be lost if that state is later restored.
     */
    fun addOrderDetailsFragment(item: OrderHistoryItem, orderHistoryTimestamp: Long) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                    R.id.fragment_content,
                    OrderHistoryDetailsFragment.newInstance(
                            item,
                            orderHistoryTimestamp))
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    /**
     * Opens the receipt for the order with this timestamp, stacked the same way as the details
     * screen.
     */
    fun addOrderReceiptFragment(databaseOrderTimeStamp: Long) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                    R.id.fragment_content,
                    OrderHistoryReceiptFragment.newInstance(databaseOrderTimeStamp))
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }


    /**
     * WSActivity + Presenter
     */

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onBackPressed() {
        // The initial fragment is itself on the back stack, so a count of 1 means only the first
        // screen is left. Finishing here avoids popping it and leaving an empty container. Any
        // deeper pop returns to the list or tabs, so the generic title is restored first.
        if (supportFragmentManager.backStackEntryCount == 1) {
            finish()
        } else {
            setToolbarTitle(NNSettingsString("OrderHistoryViewTitle"))
            supportFragmentManager.popBackStack()
        }
    }

    override fun createPresenter(): OrderHistoryPresenter = OrderHistoryPresenter()


    /**
     * Activity
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // With a selected pub, the tabbed fragment is shown. Otherwise the list opens in ALL mode.
        val initialFragment = if (AppSession.selectedPub != null) {
            OrderHistoryTabsFragment.newInstance()
        } else {
            OrderHistoryListFragment.newInstance(ALL)
        }

        // Skipped on recreation, because the fragment manager restores the existing fragments and
        // back stack. Adding again would stack a duplicate initial screen.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragment_content, initialFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }

        // The panel is shown only while this flag is false. The OK button just hides the panel's
        // root view.
        if (!PreferenceStore.getBoolean("PrefOrderHistoryUninstallAnnouncementShown", false)) {
            with(binding.announcementLayout) {
                title.text = NNSettingsString("OrderHistoryUninstallAnnouncementTitle")
                description.text = NNSettingsString("OrderHistoryUninstallAnnouncementDescription")
                ok.setOnClickListener {
                    root.visibility = View.GONE
                }
                show()
            }
        }

        Analytics.logEvent("Order History - Screen")
    }
}
