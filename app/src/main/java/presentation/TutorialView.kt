/*
 * The tutorial presenter either builds the pager from the pages or leaves.
 */
package presentation

import com.nordevio.orderandpay.tutorial.model.TutorialPage
import mvp.ActivityView

interface TutorialView : ActivityView {
    fun setupViewPager(pages: List<TutorialPage>)
    fun exitTutorial()
}
