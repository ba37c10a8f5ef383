/*
 * Hosts one search screen shared by several search modes: menu items, pub selection, ale finding
 * and active-ale venues. The mode comes from the launching intent and chooses which layouts,
 * toolbar icons and follow-up actions appear. The activity acts as the passive view for
 * SearchPresenter: it forwards typing, keyboard search, voice results, filter changes and clicks
 * to the presenter, and the presenter calls back through SearchView to show results, titles, icons
 * and empty states. A text watcher must be installed through setToolbarHint before setSearchTitle
 * is used. SelectionState is shared app-wide, so ale selections are cleared at the start and end
 * of an ale-finder session.
 */
package com.nordevio.orderandpay.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import xd.DidYouMeanDialog
import searchmvp.SearchPresenter
import searchmvp.SearchView
import ce.SearchResultsAdapter
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.alefinder.AlesInPubActivity
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.base.WSActivity.SearchMode
import com.nordevio.orderandpay.filter.FilterActivity
import com.nordevio.orderandpay.search.model.VenueResult
import ya.AleFinder
import fb.BasketAbTest
import fb.BasketState
import fb.SelectionState
import logging.Logger
import je.FilterIconRenderer
import je.HighlightTextBuilder
import helpers.afterTextChanged
import extensions.gone
import extensions.runAction
import extensions.show
import je.viewBinding
import le.AleFinderItemDecoration
import mb.MenuActions
import settings.NNSettingsString
import extensions.color
import extensions.drawable
import extensions.gone
import extensions.hide
import extensions.hideKeyboard
import extensions.show
import extensions.showIf
import extensions.showKeyboard
import extensions.then
import wb.FilterRepository
import com.nordevio.orderandpay.databinding.ActivitySearchBinding
import com.nordevio.orderandpay.databinding.SearchToolbarBinding
import java.util.Locale

/**
 * Views swap between a custom search toolbar and the base toolbar, which is shown only while a
 * dietary fragment is open. The activity is also the click listener for the toolbar icons and
 * receives suggestion picks from DidYouMeanDialog.
 */
class SearchActivity : WSActivity<SearchView, SearchPresenter>(),
    SearchView, View.OnClickListener, DidYouMeanDialog.DidYouMeanSuggestionListener {

    companion object {
        /**
         * The extra keys written here must match the keys read back in onCreate and onNewIntent. A
         * null search term is allowed and is treated the same as a blank one, so the presenter is
         * initialised without a term.
         */
        fun createIntent(context: Context, searchMode: SearchMode, searchTerm: String?): Intent {
            val intent = Intent(context, SearchActivity::class.java)
                .putExtra("search_mode_extra", searchMode)
                .putExtra("search_term", searchTerm)

            // With FLAG_ACTIVITY_NO_HISTORY the pub-selection screen is dropped from the back
            // stack once the user leaves it, so it is not returned to later.
            if (searchMode == SearchMode.PUB_SELECTION) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            }

            return intent
        }
    }

    override fun createPresenter(): SearchPresenter = SearchPresenter()

    private val binding: ActivitySearchBinding by viewBinding(ActivitySearchBinding::inflate)
    private lateinit var searchToolbar: SearchToolbarBinding

    private lateinit var textWatcher: TextWatcher

    /**
     * Only the recogniser's first candidate is used. A cancelled result, missing data, an empty
     * list or a blank first match leaves both the search field and the presenter untouched.
     */
    private val voiceSearchLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            val data = result.data
            if (data != null) {
                val matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                if (matches != null && matches.isNotEmpty() && matches[0].isNotBlank()) {
                    val voiceResult = matches[0]
                    // The field is filled before the presenter is told, so whatever the presenter
                    // shows next matches the visible text.
                    setEditTextSearchTerm(voiceResult)
                    presenter.searchVoiceActionResponse(voiceResult)
                }
            }
        }
    }

    /**
     * When the filter screen returns RESULT_OK, the presenter is re-initialised in the current
     * mode so the results reflect the new filters. Any other result code keeps the current
     * results.
     */
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            presenter.init(searchMode)
        }
    }

    /**
     * Set to true while the edit text shows a presenter-supplied title in the title style. The
     * text watcher uses it to switch back to the body style on the next edit.
     */
    private var titleSet = false

    private fun openFilter() {
        filterLauncher.launch(FilterActivity.createIntentForSearch(this))
    }

    private fun resetSearchTextStyle() {
        titleSet = false
        TextViewCompat.setTextAppearance(searchToolbar.searchEditText, R.style.nwsBody5Font)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        enableDrawer(false)
        gone(this.baseBinding.toolbar)

        // The search toolbar is attached to the base app bar, and the base toolbar is hidden just
        // above, so this becomes the only visible toolbar.
        searchToolbar = SearchToolbarBinding.inflate(layoutInflater, this.baseBinding.appBarLayout, true)

        // check that we have our search mode.
        searchMode = intent?.getSerializableExtra("search_mode_extra") as? SearchMode ?: run {
            // Without a valid mode the screen cannot choose a layout, so setup stops here before
            // any listeners are attached or the presenter is initialised.
            Logger.e(null, "Failed to find search mode")
            presenter.finishWithError()
            return
        }

        val noResultsLayout = binding.searchNoResultsFilterResultsPartialLayout

        noResultsLayout.noResultsButton.setOnClickListener { openFilter() }

        noResultsLayout.noResultsTitle.text = NNSettingsString("FilterNoResultsTitle")
        noResultsLayout.noResultsDescription.text = NNSettingsString("FilterNoResultsDescription")
        noResultsLayout.noResultsButton.text = NNSettingsString("FilterNoResultsButtonText")
        binding.activeFilterHeaderEditButton.text = NNSettingsString("MenuSearchActiveFilterHeaderEditButtonText")
        binding.activeFilterHeaderEditButton.setOnClickListener { openFilter() }
        // setup toolbar button listeners.
        searchToolbar.backIcon.setOnClickListener(this)
        searchToolbar.searchVoiceIcon.setOnClickListener(this)
        searchToolbar.searchCrossIcon.setOnClickListener(this)
        searchToolbar.searchFilterIcon.setOnClickListener(this)
        searchToolbar.searchBasketIcon.setOnClickListener(this)

        if (searchMode == SearchMode.ALE_FINDER) {
            // Starting an ale-finder session with an empty shared selection makes the Find Ales
            // button begin in its disabled state.
            SelectionState.selectedAlesList.clear()
            setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            setAleFinderSearchLayout()
        }

        if (searchMode == SearchMode.MENUS) {
            // Menu search needs either a selected pub or a search term. With neither, the activity
            // closes straight away. With a term but no pub, it falls through to the dialog below.
            if (SelectionState.selectedPub == null && intent?.getStringExtra("search_term").isNullOrBlank()) {
                finish()
                return
            }
        }

        val initialSearchTerm = intent?.getStringExtra("search_term").orEmpty()
        if (initialSearchTerm.isNotBlank()) {
            // A search term passed in the intent is searched at once, so the keyboard starts
            // hidden instead of popping up over the results.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

            // Example: a menu search for "chips" with no pub selected shows this dialog, and the
            // search is not run. The dialog cannot be cancelled, so the only way forward is its
            // button, which goes to order landing.
            if (SelectionState.selectedPub == null && searchMode == SearchMode.MENUS) {
                showDialog {
                    it.setTitle(NNSettingsString("NoSelectedVenueMenuSearchTitle"))
                    it.setMessage(NNSettingsString("NoSelectedVenueMenuSearchMessage"))
                    it.setPositiveButton(NNSettingsString("NoSelectedVenueAlertPositiveButton")) {
                        performAction("GOTO_ORDER_LANDING")
                    }
                    it.setCancelable(false)
                }
                return
            }
            presenter.initWithSearchTerm(searchMode, initialSearchTerm)
        } else {
            presenter.init(searchMode)
        }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The activity is reused for a new intent. The mode is read again, the old text is
        // cleared, and the presenter starts fresh; a term extra in the new intent is not read.
        searchMode = intent?.getSerializableExtra("search_mode_extra") as? SearchMode ?: run {
            Logger.e(null, "Failed to find search mode")
            presenter.finishWithError()
            return
        }
        searchToolbar.searchEditText.text.clear()
        presenter.init(searchMode)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The ale selection lives in shared state, so it is cleared here so it does not carry over
        // to the next screen.
        SelectionState.selectedAlesList.clear()
    }

    public override fun onResume() {
        super.onResume()
        // Only menu search uses the bottom basket button, so its visibility is checked again
        // whenever the user comes back to this screen.
        if (searchMode == SearchMode.MENUS) {
            checkBasketVisibilityBottom(baseBinding.basketFab)
        }

        // Clear old search text on resume
        if (searchMode == SearchMode.ALE_FINDER) {
            // In ale finder, returning from the results screen gives an empty field in the normal
            // body style instead of the last title or term.
            searchToolbar.searchEditText.text.clear()
            resetSearchTextStyle()
        }
    }

    /**
     * The same adapter backs both the main results list and the list shown inside the no-results
     * layout. The ale-finder item decoration is added only in that mode.
     */
    override fun initRecycler(searchAdapter: SearchResultsAdapter) {
        binding.searchRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = searchAdapter
            if (searchMode == SearchMode.ALE_FINDER) {
                addItemDecoration(AleFinderItemDecoration(this, searchAdapter))
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // The keyboard is hidden once per drag gesture, and the flag is reset when
                // scrolling becomes idle. This way each new drag hides the keyboard again without
                // calling hideKeyboard on every drag state change.
                var keyboardHidden = false
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            if (!keyboardHidden) {
                                this@apply.hideKeyboard()
                                keyboardHidden = !keyboardHidden
                            }
                        }
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            keyboardHidden = false
                        }
                    }
                }
            })
        }

        binding.partialNoSearchResultsLayout.searchNoResultsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = searchAdapter
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {
        // The fragment container is visible only while a dietary fragment is open (see
        // showDietaryFragment). Back first closes that fragment and puts the search toolbar back,
        // instead of leaving the screen.
        if (baseBinding.baseFragmentContent.isVisible) {
            baseBinding.baseFragmentContent.hide()
            supportFragmentManager.popBackStackImmediate()
            invalidateOptionsMenu()
            gone(baseBinding.toolbar)
            show(searchToolbar)
        } else {
            if (searchMode == SearchMode.PUB_SELECTION) {
                // Leaving pub selection first triggers the browse-pubs action, and then the
                // activity finishes as usual.
                performAction(MenuActions.buildAction("GOTO_FINDER", "BROWSE_PUBS", "PUB_SELECTION"))
            }
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        val id = view?.id ?: return
        if (id == searchToolbar.backIcon.id) {
            hideKeyboard()
            onBackPressed()
        } else if (id == searchToolbar.searchVoiceIcon.id) {
            presenter.voiceSearch()
        } else if (id == searchToolbar.searchCrossIcon.id) {
            // Only showVoiceIcon is passed, so the other icon flags take the default values
            // declared in SearchView. Clearing resets the text, the results and the title style,
            // then focuses the field with the keyboard up so the user can type again.
            setToolbarIconsVisibility(showVoiceIcon = true)
            showKeyboard()
            clearEditText()
            presenter.clearResults()
            resetSearchTextStyle()
            searchToolbar.searchEditText.requestFocus()
        } else if (id == searchToolbar.searchBasketIcon.id) {
            runAction("GOTO_BAG")
        } else if (id == searchToolbar.searchFilterIcon.id) {
            openFilter()
        }
    }

    override fun deselectAllAlesCheckbox() {
        binding.aleFinderSelectAll.selectAllCheckBox.isChecked = false
    }

    override fun selectAllAlesCheckbox() {
        binding.aleFinderSelectAll.selectAllCheckBox.isChecked = true
    }

    override fun setAleFinderSearchLayout() {
        binding.aleFinderSelectAll.apply {
            // The whole row acts as a toggle. The presenter is asked for the opposite of the
            // current check state, for example an unchecked box calls selectAllAles(true).
            root.setOnClickListener { presenter.selectAllAles(!selectAllCheckBox.isChecked) }
            show(this)
            selectAllText.text = NNSettingsString("AleFinderSearchSelectAllAlesText")
            setFindAlesButton()
        }
    }

    override fun setFindAlesButton() {
        with(binding.findAlesButton) {
            visibility = View.VISIBLE
            // Example: with three ales selected, the button uses the call-to-action colours and
            // reads the configured text with {ALES_COUNT} replaced by 3. With none selected, it
            // uses the inactive colours and the no-selection text, and clickable is turned off.
            if (SelectionState.selectedAlesList.isNotEmpty()) {
                setBackgroundColor(this@SearchActivity.color(R.color.cta_button_background))
                setTextColor(this@SearchActivity.color(R.color.colorPrimary))
                text = NNSettingsString("AleFinderSearchFindAlesButton").replace("{ALES_COUNT}", SelectionState.selectedAlesList.size.toString())
                isClickable = true
                setOnClickListener { presenter.onFindAlesClicked() }
            } else {
                setBackgroundColor(this@SearchActivity.color(R.color.inactive_button_background))
                setTextColor(this@SearchActivity.color(R.color.nwsBodyPlaceholderTextColor))
                text = NNSettingsString("AleFinderSearchFindAlesButtonNoSelection")
                isClickable = false
            }
        }
    }

    override fun hideNoResultsLayout() {
        binding.apply {
            gone(searchNoResultsFilterResultsPartialLayout)
            gone(partialNoSearchResultsLayout)
            searchRecyclerView.show()
        }

        // setSoftInputMode replaces the previous mode, so in ale finder the ADJUST_NOTHING call
        // below is the one that takes effect. This keeps the window from resizing while the Find
        // Ales button is shown.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        if (searchMode == SearchMode.ALE_FINDER) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            binding.findAlesButton.show()
        }
    }

    override fun hideSearchHistory() {
        binding.searchRecyclerView.gone()
        binding.partialNoSearchResultsLayout.searchNoResultsRecyclerView.gone()
    }

    override fun setToolbarIconsVisibility(showCrossIcon: Boolean,
                                           showVoiceIcon: Boolean,
                                           showFilterIcon: Boolean,
                                           showBasketIcon: Boolean) {
        searchToolbar.searchVoiceIcon.showIf { showVoiceIcon }

        searchToolbar.searchCrossIcon.showIf { showCrossIcon }

        // The toolbar basket icon is hidden when the basket experiment puts the basket at the
        // bottom of the screen, even if the caller asks for it.
        searchToolbar.searchBasketIcon.showIf { showBasketIcon && BasketAbTest.basketABVisibility != "bottom" }

        val filterIcon = searchToolbar.searchFilterIcon
        filterIcon.showIf { showFilterIcon }

        // The filter icon's look depends on whether any filters are active, and it is drawn in the
        // callback once the repository answers.
        FilterRepository.hasFilters { hasFilters ->
            FilterIconRenderer.loadFilterIcon(filterIcon, hasFilters)
        }

        // The filter icon is given the basket icon's current width, so both icons take up the same
        // space in the toolbar.
        val basketWidth = searchToolbar.searchBasketIcon.width
        searchToolbar.searchFilterIcon.layoutParams.width = basketWidth
    }

    override fun performVoiceSearch() {
        // A free-form recognition request in the device's default locale, with a configurable
        // prompt. The result comes back through voiceSearchLauncher.
        val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, NNSettingsString("VoiceSearchMainTitleText"))

        voiceSearchLauncher.launch(speechIntent)
    }

    override fun showDietaryFragment(productId: String) {
        super.showDietaryFragment(productId)
        show(baseBinding.toolbar)
        gone(searchToolbar)
    }

    override fun showDidYouMeanDialog(
        message: String,
        searchSuggestions: List<VenueResult>,
        restOfResults: List<VenueResult>
    ) {
        // The activity is passed as the suggestion listener, so a pick in the dialog comes back
        // through onSearchSuggestionSelected to the presenter.
        DidYouMeanDialog(this, message, searchSuggestions, restOfResults, this).create().show()
    }

    override fun onSearchSuggestionSelected(searchResults: List<VenueResult>) {
        presenter.searchSuggestionSelected(searchResults)
    }

    override fun showNoResultsLayout(
        searchTerm: String,
        showSuffix: Boolean
    ) {
        binding.apply {
            // Two empty states are possible. In menu search with active filters, the filter empty
            // state and the filter header are shown, with an Edit button that reopens filters. In
            // every other case, the plain empty state is shown: the search term highlighted after
            // a configured prefix, and the shared list shown only when showSuffix is true.
            FilterRepository.hasFilters { hasFilters ->
                if (hasFilters && searchMode == SearchMode.MENUS) {
                    gone(partialNoSearchResultsLayout)
                    this@apply.searchRecyclerView.gone()
                    searchFilterHeaderGroup.show()
                    show(searchNoResultsFilterResultsPartialLayout)
                } else {
                    gone(searchNoResultsFilterResultsPartialLayout)
                    searchFilterHeaderGroup.gone()
                    show(partialNoSearchResultsLayout)

                    val prefixText = NNSettingsString("SearchNoResultsPrefixText") + searchTerm
                    HighlightTextBuilder.from(prefixText)
                        .with(searchTerm, searchTerm)
                        .color(this@SearchActivity.color(R.color.nwsBodyPlaceholderTextColor))
                        .into(partialNoSearchResultsLayout.searchNoResultsPrefixText)

                    partialNoSearchResultsLayout.searchNoResultsSuffixText.text = NNSettingsString(
                        "SearchNoResultsSuffixText")

                    partialNoSearchResultsLayout.searchNoResultsRecyclerView.showIf { showSuffix }
                }
            }
        }

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // In these two ale modes, the suffix text's bottom constraint is removed, so it is no
        // longer pinned to the bottom of the no-results layout.
        if (searchMode == SearchMode.ALE_FINDER || searchMode == SearchMode.ACTIVE_ALES_VENUES) {
            ConstraintSet().apply {
                clone(binding.partialNoSearchResultsLayout.root)
                clear(R.id.search_no_results_suffix_text, ConstraintSet.BOTTOM)
                applyTo(binding.partialNoSearchResultsLayout.root)
            }
        }
    }

    override fun setEditTextSearchTerm(searchTerm: String) {
        searchToolbar.searchEditText.setText(searchTerm)
    }

    override fun setSearchTitle(title: String) {
        // Both the title flag and the title style are undone by resetSearchTextStyle on the next
        // user edit. This method relies on setToolbarHint having already created textWatcher;
        // otherwise reading the lateinit field throws.
        titleSet = true

        searchToolbar.searchEditText.apply {
            // Ensure we don't call this listener while we update the text.
            removeTextChangedListener(textWatcher)
            setText(title)
            TextViewCompat.setTextAppearance(this, R.style.nwsTitle6Font)
            addTextChangedListener(textWatcher)
        }
    }

    override fun setToolbarHint(hint: String, searchActionResponse: () -> Unit) {
        // Set hint
        val editText = searchToolbar.searchEditText
        editText.hint = hint

        // Every text change is sent to the presenter. If a title was showing, the style is reset
        // first so the user's own text uses the body font.
        textWatcher = editText.afterTextChanged { text ->
            if (titleSet) {
                resetSearchTextStyle()
            }
            presenter.onSearchTextChanged(text.toString())
        }
        // The presenter's callback runs only after the watcher exists, so text it sets from here
        // is also seen by the watcher.
        searchActionResponse.invoke()

        // Action when search is pressed on the keyboard
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                presenter.search(editText.text.toString())
                true
            } else {
                false
            }
        }

        // Show/Hide cross button on touch
        searchToolbar.searchEditText.setOnTouchListener { _, _ ->
            setToolbarIconsVisibility(showCrossIcon = searchToolbar.searchEditText.text.isNotBlank())
            // Returning false lets the touch go on to the edit text, so the cursor and keyboard
            // still work after the cross icon is updated.
            false
        }

        searchToolbar.searchEditText.requestFocus()
    }

    override fun setFiltersStickyRow(
        showFiltersHeader: Boolean,
        caloriesValue: String,
        filteredTerms: List<String>
    ) {
        val filterHeader = binding.searchFilterHeaderGroup
        filterHeader.showIf { showFiltersHeader }
        // Example: terms ["Vegan", "Gluten free"] and calories "500" fill {ACTIVE_FILTERS} with
        // "Vegan, Gluten free" and {NUMBER} with 500.
        binding.activeFilterHeaderLabel.text =
            NNSettingsString("MenuSearchActiveFilterHeaderLabelText")
                .replace("{ACTIVE_FILTERS}", filteredTerms.joinToString(", "))
                .replace("{NUMBER}", caloriesValue)
    }

    override fun clearEditText() {
        val text = searchToolbar.searchEditText.text
        // The text is replaced only when it is not blank, so an already blank field does not
        // trigger the watcher and the presenter.
        if (!text.isBlank()) {
            searchToolbar.searchEditText.setText("")
        }
    }

    override fun clearEditTextFocus() {
        // Focus is moved to a separate catcher view in the toolbar, which takes focus away from
        // the search field.
        searchToolbar.focusCatcher.requestFocus()
    }

    override fun goToAleFinderResults(pubid: Long, aleIds: String?) {
        // When aleIds is null, nothing is opened.
        if (aleIds != null) {
            val intent: Intent = AlesInPubActivity.createIntent(
                    this@SearchActivity, AleFinder.AleRefinement.UNREFINED, pubid, aleIds)
            startActivity(intent)
        }
    }

    override fun scrollRecyclerToTop() {
        binding.searchRecyclerView.scrollToPosition(0)
    }

    override fun updateBadges() {
        super.updateBadges()
        if (searchMode == SearchMode.MENUS) {
            updateFabBadge(baseBinding.basketFab)
        }
        val basketTotal = BasketState.getBasketTotal()
        // then gives the full-basket drawable only when the total is positive, and the elvis
        // operator falls back to the empty icon. For example, a total of 0 shows the empty icon
        // with the badge hidden, while 2 shows the full icon with the badge reading 2.
        val basketIconFactory = (basketTotal > 0).then {
            drawable(R.drawable.icn_basket_full)
        } ?: drawable(R.drawable.icn_basket)

        searchToolbar.searchBasketIcon.background = basketIconFactory

        with(searchToolbar.basketBadge) {
            showIf { basketTotal > 0 }
            text = basketTotal.toString()
        }
    }
}
