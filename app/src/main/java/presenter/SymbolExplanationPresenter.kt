package presenter

import com.nordevio.orderandpay.more.fragments.SymbolExplanationAdapter
import com.nordevio.orderandpay.more.fragments.model.SymbolExplanation
import mvp.ActivityView
import mvp.BasePresenter
import settings.LocalizedStrings

/** The symbol key: what each of the menu's symbols means. */
interface SymbolExplanationView : ActivityView {
    fun setUpRecycler(list: List<SymbolExplanationAdapter.SymbolViewModelInterface>)
}

/** The symbol key's presenter: the sections of the setting `SymbolExplanation`, each its title, then its symbols. */
class SymbolExplanationPresenter : BasePresenter<SymbolExplanationView>() {
    fun initSymbolExplanation() {
        val symbols = LocalizedStrings.`object`("SymbolExplanation", SymbolExplanation::class.java) ?: SymbolExplanation()
        view?.setUpRecycler(symbols.sections.flatMap { listOf(it) + it.rows })
    }
}
