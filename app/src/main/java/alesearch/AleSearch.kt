package alesearch

import ales.AlesRepository
import com.nordevio.orderandpay.alefinder.model.Ale
import db.AlesAdapter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import searchmvp.SearchPresenter
import searchmvp.SearchView
import session.AppSession
import settings.NNSettingsString

/** The ale search: the ales found, the select-all box, the find-ales button and the not-available dialog. */
interface AleSearchView : SearchView {
    fun selectAllAlesCheckbox()
    fun deselectAllAlesCheckbox()
    fun setFindAlesButton()
    fun setupRecyclerView(ales: List<Ale>)
    fun showDialog()
    fun updateAlesAdapter(ales: List<Ale>)
}

/**
 * The ale search: every ale, narrowed to those whose name, brewery or type holds the text typed. Ales are
 * chosen one by one or all at once (`AppSession.selectedAles`); an ale no pub has on can't be chosen. Finding
 * them opens the finder on the pubs with any of them on.
 */
class AleSearchPresenter : SearchPresenter<AleSearchView>() {
    private val scope = MainScope()

    /** The ales the list shows. */
    private var shown: List<Ale> = emptyList()

    override fun hint() = NNSettingsString("AleFinderSearchHintText")

    /** Downloads the ales and lists them all. */
    fun init() {
        scope.launch {
            val ales = AlesRepository.ales()
            val view = view ?: return@launch
            if (ales.isEmpty()) return@launch view.showSnackbar(NNSettingsString("AleFinderSearchNoAlesErrorMessage"))
            shown = ales
            view.setupRecyclerView(ales)
        }
    }

    override fun predictiveSearch(text: String) = search(text)

    override fun search(term: String) {
        val view = view ?: return
        val words = term.trim().lowercase()
        if (words.isEmpty()) return clearResults()
        val found = AppSession.alesList.filter { ale ->
            listOf(ale.name, ale.brewery, AlesAdapter.typeName(ale)).any { it.lowercase().contains(words) }
        }
        shown = found
        view.updateAlesAdapter(found)
        if (found.isEmpty()) view.showNoResultsLayout(term, false) else view.hideNoResultsLayout()
    }

    override fun clearResults() {
        shown = AppSession.alesList
        view?.updateAlesAdapter(shown)
        view?.hideNoResultsLayout()
    }

    fun isSelected(ale: Ale) = AppSession.selectedAles.any { it.aleId == ale.aleId }

    /** Chooses an ale, or drops it when chosen; an ale no pub has on shows the not-available dialog instead. */
    fun onAleSelected(ale: Ale) {
        val view = view ?: return
        if (!ale.isActive) return view.showDialog()
        if (isSelected(ale)) AppSession.selectedAles.removeAll { it.aleId == ale.aleId } else AppSession.selectedAles.add(ale)
        if (AppSession.selectedAles.size == AppSession.alesList.size) view.selectAllAlesCheckbox() else view.deselectAllAlesCheckbox()
        view.setFindAlesButton()
    }

    /**
     * The select-all box ticked chooses every ale; unticked while all are chosen it drops them all (unticked
     * because one ale was dropped, the others stay chosen).
     */
    fun onSelectAllChanged(checked: Boolean) {
        val all = AppSession.selectedAles.size == AppSession.alesList.count { it.isActive }
        if (checked == all) return
        AppSession.selectedAles.clear()
        if (checked) AppSession.selectedAles.addAll(AppSession.alesList.filter { it.isActive })
        view?.setFindAlesButton()
        view?.updateAlesAdapter(shown)
    }

    /** The finder on the pubs with any of the chosen ales on (within the distance set), once the pubs with ales are known. */
    fun findAles() {
        scope.launch {
            if (AppSession.pubsWithActiveAles.isEmpty()) AlesRepository.getPubsWithActiveAles()
            view?.performAction("GOTO_FINDER::BROWSE_PUBS::ALE_FINDER_PUBS_MATCHING")
        }
    }
}
