package searchmvp

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.SearchToolbarBinding
import com.nordevio.orderandpay.search.BaseSearchActivity
import mvp.ActivityView
import mvp.BasePresenter
import settings.NNSettingsString

/** A search screen: its toolbar's field and icons, the results and the no-results notice. */
interface SearchView : ActivityView {
    fun clearEditText()
    fun clearEditTextFocus()
    fun hideNoResultsLayout()
    fun hideSearchHistory()
    fun scrollRecyclerToTop()
    fun performVoiceSearch()
    fun setEditTextSearchTerm(searchTerm: String)
    fun setSearchTitle(title: String)
    fun setToolbarHint(hint: String, searchActionResponse: () -> Unit)
    fun setToolbarIconsVisibility(
        showCrossIcon: Boolean = false,
        showVoiceIcon: Boolean = false,
        showFilterIcon: Boolean = false,
        showBasketIcon: Boolean = false
    )
    fun showNoResultsLayout(searchTerm: String, showRecycler: Boolean)
}

/**
 * A search screen's presenter: [init] sets the field's hint; a term given at the start is searched at once.
 * Each change of the text runs [predictiveSearch]; the keyboard's search key runs [search].
 */
abstract class SearchPresenter<V : SearchView> : BasePresenter<V>() {
    var searchMode = WSActivity.SearchMode.PUB_FINDER
        private set

    /** The hint of the search field for [searchMode]. */
    abstract fun hint(): String

    abstract fun predictiveSearch(text: String)

    abstract fun search(term: String)

    abstract fun clearResults()

    fun init(searchMode: WSActivity.SearchMode) {
        this.searchMode = searchMode
        view?.setToolbarHint(hint()) {}
    }

    fun initWithSearchTerm(searchMode: WSActivity.SearchMode, searchTerm: String) {
        this.searchMode = searchMode
        view?.setToolbarHint(hint()) {
            view?.setEditTextSearchTerm(searchTerm)
            search(searchTerm)
        }
    }

    fun voiceSearch() {
        view?.performVoiceSearch()
    }

    fun finishWithError() {
        view?.showSnackbar(NNSettingsString("SearchErrorMessage"))
        view?.finishActivity()
    }
}

/** The keyboard's search key searches the field's text. */
class SearchEditorActionListener(private val activity: BaseSearchActivity<*, *>, private val editText: EditText) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: android.view.KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        activity.dismissKeyboard()
        activity.presenter.search(editText.text.toString())
        return true
    }
}

/** A touch on the field edits it again: a result's title goes back to the typing style, the clear icon shows with text. */
class SearchEditTextTouchListener(private val activity: BaseSearchActivity<*, *>, private val toolbar: SearchToolbarBinding) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (activity.isDisplayingResult) activity.resetEditTextStyle()
        activity.setToolbarIconsVisibility(showCrossIcon = toolbar.searchEditText.text.isNotBlank())
        return false
    }
}
