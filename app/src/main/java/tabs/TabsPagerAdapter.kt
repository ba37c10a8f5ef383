/*
 * Pages the order history by ViewMode: count, fragments and titles all index ViewMode.values(), so
 * one position means one mode in each, and a new mode adds a page.
 */
package tabs

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.nordevio.orderandpay.orderhistory.list.OrderHistoryListFragment
import com.nordevio.orderandpay.orderhistory.list.OrderHistoryListFragment.Companion.ViewMode
import session.AppSession
import settings.NNSettingsString

/** The order history's tabs: the selected pub's orders (its name), then all orders (`OrderHistoryAllPubsTabTitle`). */
class TabsPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount() = ViewMode.values().size

    override fun createFragment(position: Int): Fragment = OrderHistoryListFragment.newInstance(ViewMode.values()[position])

    /**
     * Modes other than CURRENT_PUB take the all-pubs title; no selected pub gives an empty title.
     */
    fun getPageTitle(position: Int): String =
        if (ViewMode.values()[position] == ViewMode.CURRENT_PUB) AppSession.selectedPub?.name.orEmpty()
        else NNSettingsString("OrderHistoryAllPubsTabTitle")
}
