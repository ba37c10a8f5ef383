/*
 * Base screen shared by the search modes: it reads the mode from the launching intent, puts a
 * custom search toolbar in the app bar, passes user input to the presenter and draws the states
 * the presenter asks for (results, history, no-results, result title, badges). Typing reaches the
 * presenter through the text watcher that setToolbarHint installs, which calls predictiveSearch on
 * each change. Voice input goes from the voice icon to presenter.voiceSearch, back to
 * performVoiceSearch, then through voiceSearchLauncher into setEditTextSearchTerm. setSearchTitle
 * detaches and reattaches that watcher, so setToolbarHint must run before it. The mode is stored
 * in searchMode and chooses the keyboard, the layout and the text.
 */
package com.nordevio.orderandpay.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat
import appstate.AbTestConfig
import helpers.BasketManager
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivitySearchBinding
import com.nordevio.orderandpay.databinding.SearchToolbarBinding
import extensions.color
import extensions.drawable
import extensions.gone
import extensions.hide
import extensions.hideKeyboard
import extensions.show
import extensions.showIf
import extensions.showKeyboard
import extensions.then
import filters.FilterStore as FilterManager
import formatting.formatWith
import java.util.Locale
import logging.AppLogger as Logger
import searchmvp.SearchEditTextTouchListener
import searchmvp.SearchEditorActionListener
import searchmvp.SearchPresenter
import searchmvp.SearchView
import settings.NNSettingsString
import com.nordevio.orderandpay.search.FilterIconLoader
import ui.SpanBuilder
import helpers.afterTextChanged
import extensions.gone
import extensions.runAction
import extensions.show
import extensions.viewBinding

/**
 * Subclasses give the concrete view and presenter types, and this class acts as the view and the
 * single click listener for the toolbar icons.
 */
abstract class BaseSearchActivity<V : SearchView, P : SearchPresenter<V>> :
    WSActivity<V, P>(), SearchView, View.OnClickListener {

    val binding: ActivitySearchBinding by viewBinding(ActivitySearchBinding::inflate)
    /**
     * Inflated into the app bar in onCreate, so any view method that touches it before then
     * throws.
     */
    lateinit var searchToolbar: SearchToolbarBinding
    /**
     * True while the field shows a result title from setSearchTitle, and false again after
     * resetEditTextStyle. Only this class can change it.
     */
    var isDisplayingResult = false
        private set
    private var speechRecognitionAvailable = false
    /**
     * Set by setToolbarHint, and detached and reattached around programmatic title changes in
     * setSearchTitle.
     */
    private lateinit var textWatcher: TextWatcher
    /**
     * Registered when the property is initialised, so registration happens before the activity
     * starts, as the Activity Result API requires.
     */
    private val voiceSearchLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only the first and usually best match is used. A cancelled result, missing data
                // or an empty list leaves the field unchanged.
                result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let { spokenText ->
                    setEditTextSearchTerm(spokenText)
                }
            }
        }

    companion object {
        /**
         * Threshold for the basket count in updateBadges: a count above 0 means the basket holds
         * items.
         */
        const val DEFAULT_VALUE = 0
    }

    override fun clearEditText() {
        // This skips setText when the text is already empty, so no extra change event fires.
        // Whitespace-only text is cleared as well.
        if (searchToolbar.searchEditText.text.isNotEmpty()) {
            searchToolbar.searchEditText.setText("")
        }
    }

    override fun clearEditTextFocus() {
        // Moves focus to a separate focus catcher view so the edit text loses focus.
        searchToolbar.searchFocusCatcher.requestFocus()
    }

    override fun hideNoResultsLayout() {
        with(binding) {
            searchNoResultsFilterResultsPartialLayout.gone()
            partialNoSearchResultsLayout.gone()
            searchRecyclerView.show()
            // ADJUST_RESIZE is set first and then replaced for ALE_FINDER, so only that mode ends
            // with ADJUST_NOTHING and the find button shown.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            if (searchMode == WSActivity.SearchMode.ALE_FINDER) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                findAlesButton.show()
            }
        }
    }

    override fun hideSearchHistory() {
        with(binding) {
            searchRecyclerView.gone()
            partialNoSearchResultsLayout.searchNoResultsRecyclerView.gone()
        }
    }

    override fun onBackPressed() {
        // When a fragment is showing over the search, back closes it and restores the search
        // toolbar instead of leaving the activity.
        if (baseBinding.baseFragmentContent.visibility == View.VISIBLE) {
            baseBinding.baseFragmentContent.hide()
            // Pops at once rather than queueing, so the fragment is gone before the menu and
            // toolbars are switched back.
            supportFragmentManager.popBackStackImmediate()

            invalidateOptionsMenu()
            baseBinding.toolbar.gone()
            searchToolbar.show()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(view: View?) {
        // id is a non-null Int, so this only returns when view is null.
        view?.id ?: return

        when (view.id) {
            searchToolbar.searchBackIcon.id -> {
                hideKeyboard()
                onBackPressed()
            }

            searchToolbar.searchVoiceIcon.id -> {
                presenter.voiceSearch()
            }

            searchToolbar.searchCrossIcon.id -> {
                // The voice icon comes back only when the device supports speech recognition. The
                // other flags take the defaults declared on SearchView.
                setToolbarIconsVisibility(showVoiceIcon = speechRecognitionAvailable)
                showKeyboard()
                clearEditText()
                presenter.clearResults()
                resetEditTextStyle()
                searchToolbar.searchEditText.requestFocus()
            }

            searchToolbar.searchBasketIcon.id -> {
                runAction("GOTO_BAG")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        enableDrawer(false)

        baseBinding.toolbar.gone()
        searchToolbar = SearchToolbarBinding.inflate(layoutInflater, baseBinding.appBarLayout, true)

        // A missing extra, or one of another type, gives null. The screen then ends with an error
        // before any listener is set or the presenter is initialised.
        val searchMode = intent?.getSerializableExtra("search_mode_extra") as? WSActivity.SearchMode
        if (searchMode == null) {
            Logger.e(null, "Failed to find search mode")
            presenter.finishWithError()
            return
        } else {
            this.searchMode = searchMode
            searchToolbar.run {
                searchBackIcon.setOnClickListener(this@BaseSearchActivity)
                searchVoiceIcon.setOnClickListener(this@BaseSearchActivity)
                searchCrossIcon.setOnClickListener(this@BaseSearchActivity)
                searchFilterIcon.setOnClickListener(this@BaseSearchActivity)
                searchBasketIcon.setOnClickListener(this@BaseSearchActivity)
            }
            // Checked once here and reused whenever icons are reset, for example by the cross icon
            // and the text watcher.
            speechRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(baseContext)
            setToolbarIconsVisibility(showVoiceIcon = speechRecognitionAvailable)
        }

        // A non-blank term starts a search right away with the keyboard hidden. A null or blank
        // term starts the screen empty through init.
        intent?.getStringExtra("search_term")?.takeIf { it.isNotBlank() }?.let { searchTerm ->
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            presenter.initWithSearchTerm(searchMode, searchTerm)
        } ?: presenter.init(searchMode)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Same mode check as onCreate, but an empty field and a fresh init replace the current
        // search in this instance.
        val searchMode = intent?.getSerializableExtra("search_mode_extra") as? WSActivity.SearchMode
        if (searchMode == null) {
            Logger.e(null, "Failed to find search mode")
            presenter.finishWithError()
        } else {
            this.searchMode = searchMode
            clearEditText()
            presenter.init(searchMode)
        }
    }

    /**
     * Undoes the title styling from setSearchTitle so the field looks like plain input again.
     */
    fun resetEditTextStyle() {
        isDisplayingResult = false
        TextViewCompat.setTextAppearance(
            searchToolbar.searchEditText,
            R.style.nwsBody5Font
        )
    }

    override fun scrollRecyclerToTop() {
        binding.searchRecyclerView.scrollToPosition(0)
    }

    /**
     * Asks for free-form recognition in the device's default language, with a prompt text read
     * from settings. The result comes back to voiceSearchLauncher.
     */
    override fun performVoiceSearch() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
            .putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                NNSettingsString("VoiceSearchMainTitleText")
            )

        voiceSearchLauncher.launch(intent)
    }

    override fun setEditTextSearchTerm(searchTerm: String) {
        searchToolbar.searchEditText.setText(searchTerm)
    }

    override fun setSearchTitle(title: String) {
        // Detaching the watcher stops the title text from counting as typing, which would
        // otherwise clear results and start a predictive search.
        isDisplayingResult = true

        val editText = searchToolbar.searchEditText
        editText.removeTextChangedListener(textWatcher)
        editText.setText(title)
        TextViewCompat.setTextAppearance(editText, R.style.nwsTitle6Font)
        editText.addTextChangedListener(textWatcher)
    }

    override fun setToolbarHint(hint: String, searchActionResponse: () -> Unit) {
        with(searchToolbar) {
            with(searchEditText) {
                this.hint = hint
                // Empty text clears results and brings back the voice icon if speech is available.
                // Any other text shows the cross icon. predictiveSearch is called in both cases,
                // even with an empty string.
                textWatcher = afterTextChanged { text ->
                    if (text.isEmpty()) {
                        presenter.clearResults()
                        setToolbarIconsVisibility(showVoiceIcon = speechRecognitionAvailable)
                    } else {
                        setToolbarIconsVisibility(showCrossIcon = true)
                    }
                    presenter.predictiveSearch(text)
                }

                // Runs the caller's setup after the watcher is built and before the editor-action
                // and touch listeners are attached.
                searchActionResponse()

                setOnEditorActionListener(
                    SearchEditorActionListener(this@BaseSearchActivity, this)
                )
                searchEditText.setOnTouchListener(SearchEditTextTouchListener(this@BaseSearchActivity, searchToolbar))
                searchEditText.requestFocus()
            }
        }
    }

    override fun setToolbarIconsVisibility(
        showCrossIcon: Boolean,
        showVoiceIcon: Boolean,
        showFilterIcon: Boolean,
        showBasketIcon: Boolean
    ) {
        with(searchToolbar) {
            searchVoiceIcon.showIf { showVoiceIcon }
            searchCrossIcon.showIf { showCrossIcon }
            // The toolbar basket icon stays hidden whenever the A/B setting puts the basket at the
            // bottom, whatever showBasketIcon says.
            searchBasketIcon.showIf { showBasketIcon && AbTestConfig.basketABVisibility != "bottom" }

            with(searchFilterIcon) {
                showIf { showFilterIcon }
                // The icon image depends on whether filters are applied. Its width is copied from
                // the basket icon when the callback runs, so the two match.
                FilterManager.hasFilters { hasFilters ->
                    FilterIconLoader.loadFilterIcon(this, hasFilters)
                    layoutParams.width = searchBasketIcon.width
                }
            }
        }
    }

    override fun showNoResultsLayout(searchTerm: String, showRecycler: Boolean) {
        /**
         * Show the no results with the search term for all searches besides menus.
         * For menus, if filters are applied you can see the no results view with the applied
         * filters
         */
        FilterManager.hasFilters { hasFilters ->
            if (hasFilters && searchMode == WSActivity.SearchMode.MENUS) {
                with(binding) {
                    partialNoSearchResultsLayout.gone()
                    searchRecyclerView.gone()
                    searchFilterHeaderGroup.show()
                    searchNoResultsFilterResultsPartialLayout.show()
                }
            } else {
                with(binding) {
                    searchNoResultsFilterResultsPartialLayout.gone()
                    searchFilterHeaderGroup.gone()
                    partialNoSearchResultsLayout.run {
                        show()

                        // The settings template is filled with the term, and that term within the
                        // text is then coloured with the placeholder colour.
                        val noResultsPrefix = NNSettingsString("SearchNoResultsPrefixText")
                            .formatWith(searchTerm)

                        SpanBuilder
                            .from(noResultsPrefix)
                            .with(searchTerm, searchTerm)
                            .color(
                                this@BaseSearchActivity.color(
                                    R.color.nwsBodyPlaceholderTextColor
                                )
                            )
                            .into(searchNoResultsPrefixText)

                        // Each search's own hint: the menu's, the ale search's, else the venues'.
                        searchNoResultsSuffixText.text = NNSettingsString(when (searchMode) {
                            WSActivity.SearchMode.MENUS -> "MenuSearchNoResultsSuffixText"
                            WSActivity.SearchMode.ALE_FINDER -> "AleFinderSearchNoResultsSuffixText"
                            else -> "SearchNoResultsSuffixText"
                        })

                        // The recycler inside the no-results layout shows only when the caller
                        // asks for it.
                        searchNoResultsRecyclerView.showIf { showRecycler }
                    }
                }
            }
        }

        // Set straight after hasFilters is requested, without waiting for its callback, so the
        // keyboard no longer resizes the window.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // Applied on every call for these two modes. Clearing a constraint that is already cleared
        // leaves the layout as it is.
        if (searchMode == WSActivity.SearchMode.ALE_FINDER || searchMode == WSActivity.SearchMode.ACTIVE_ALES_VENUES) {
            // Detach the suffix text from the bottom of the no results layout
            ConstraintSet().run {
                clone(binding.partialNoSearchResultsLayout.root)
                clear(R.id.search_no_results_suffix_text, ConstraintSet.BOTTOM)
                applyTo(binding.partialNoSearchResultsLayout.root)
            }
        }
    }

    override fun updateBadges() {
        super.updateBadges()
        // Skipped when the basket sits at the bottom, which matches the hidden toolbar basket icon
        // in setToolbarIconsVisibility.
        if (AbTestConfig.basketABVisibility != "bottom") {
            val basketTotal = BasketManager.basketTotal
            // then gives the full-basket drawable only when the condition holds, and null
            // otherwise, which falls back to the empty icon. A total of 3 shows the full icon with
            // badge text "3". A total of 0 shows the plain icon and hides the badge.
            val badgeIcon =
                (basketTotal > DEFAULT_VALUE)
                    .then { drawable(R.drawable.icn_basket_full) }
                    ?: drawable(R.drawable.icn_basket)

            searchToolbar.searchBasketIcon.background = badgeIcon
            with(searchToolbar.basketBadge) {
                showIf { basketTotal > DEFAULT_VALUE }
                text = basketTotal.toString()
            }
        }
    }
}
