package moremenu

import com.nordevio.orderandpay.more.model.MoreSections
import mvp.ActivityView

/** A More screen: the list of its sections. */
interface BaseMoreView : ActivityView {
    fun setUpRecycler(sections: MoreSections)
}
