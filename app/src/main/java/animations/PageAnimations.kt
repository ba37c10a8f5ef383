/*
 * Builds a ViewPager listener that moves the indicators' selected position to each newly selected
 * page; the other pager callbacks keep the simple listener's empty behaviour.
 */
package animations

import androidx.viewpager.widget.ViewPager
import com.cyrolor.framework.nnviews.imaging.NNPagerIndicators

object PageAnimations {
    /** Moves the indicators' selection with the pager. */
    @JvmStatic
    fun getAnimatedOnPageChangeListener(indicators: NNPagerIndicators, animation: Int): ViewPager.OnPageChangeListener =
        object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indicators.setSelectedPosition(position)
            }
        }
}
