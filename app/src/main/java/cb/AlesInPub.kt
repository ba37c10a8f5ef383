package cb

import ales.AlesRepository
import core.WSConstants.AleSearchType
import db.AlesAdapter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.ActivityView
import mvp.BasePresenter
import session.AppSession

/** The ale finder's host screen (AleFinderActivity): its work is done by the venues fragment it shows. */
class PubDetailsPresenter : BasePresenter<ActivityView>()

/** A pub's ales: those on (matching the selection, then the others), those in the cellar, or that none are on. */
interface AlesInPubView : ActivityView {
    fun showNoAlesInPubLayout()
    fun initInTheCellar(alesInTheCellarAdapter: AlesAdapter)
    fun finishActivityWithError()
    fun initRecyclers(alesInPubMatchingAdapter: AlesAdapter, alesInPubOtherAdapter: AlesAdapter)
}

class AlesInPubPresenter : BasePresenter<AlesInPubView>() {
    private val scope = MainScope()

    /**
     * Downloads the pub's ales and the ales they name. All the pub's ales match an UNREFINED search; a REFINED
     * one matches the selected ales (every ale while none is selected) and lists the others apart.
     */
    fun init(searchType: AleSearchType, pubId: Long) {
        scope.launch {
            val pubAles = AlesRepository.alesForVenue(pubId)
            val byId = AlesRepository.ales().associateBy { it.aleId }
            val view = view ?: return@launch
            if (pubAles == null || byId.isEmpty()) return@launch view.finishActivityWithError()
            val on = pubAles.ales.mapNotNull(byId::get)
            val selected = AppSession.selectedAles.map { it.aleId }
            if (on.isEmpty()) {
                view.showNoAlesInPubLayout()
            } else {
                val (matching, other) =
                    if (searchType == AleSearchType.UNREFINED || selected.isEmpty()) on to emptyList()
                    else on.partition { it.aleId in selected }
                view.initRecyclers(AlesAdapter(matching), AlesAdapter(other))
            }
            pubAles.alesInTheCellar.mapNotNull(byId::get).takeIf { it.isNotEmpty() }?.let { view.initInTheCellar(AlesAdapter(it)) }
            view.hideLoader()
        }
    }
}
