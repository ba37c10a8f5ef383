package salesareaviews

import kotlinx.coroutines.CoroutineScope
import mvp.BasePresenter
import session.AppSession

/** The sales area screen's presenter: the menu's allergens row over the pub's areas. */
class PubDetailsPresenter(private val scope: CoroutineScope) : BasePresenter<SalesAreaView>() {

    fun initAllergens() = view?.setAllergens(AppSession.userFilteredMenu?.supplements?.allergens)
}
