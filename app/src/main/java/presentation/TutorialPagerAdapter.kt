/*
 * Builds each page's fragment from the page and its index. FragmentStateAdapter creates and
 * restores these fragments as the pager scrolls.
 */
package presentation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.nordevio.orderandpay.tutorial.TutorialFragment
import com.nordevio.orderandpay.tutorial.model.TutorialPage

/** One TutorialFragment per page. */
class TutorialPagerAdapter(private val pages: List<TutorialPage>, activity: FragmentActivity) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = pages.size

    override fun createFragment(position: Int): Fragment = TutorialFragment.newInstance(pages[position], position)
}
