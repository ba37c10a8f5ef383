package moremenu

import com.nordevio.orderandpay.more.model.MoreSections
import mvp.BasePresenter
import settings.LocalizedStrings

/** A More screen's presenter: its sections and rows from the setting `MoreMenu`. */
open class BaseMorePresenter<V : BaseMoreView> : BasePresenter<V>() {
    fun initMore() {
        view?.setUpRecycler(LocalizedStrings.`object`("MoreMenu", MoreSections::class.java) ?: MoreSections())
    }
}
