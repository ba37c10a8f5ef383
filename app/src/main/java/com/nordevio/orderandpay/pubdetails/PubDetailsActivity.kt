/*
 * Shows one venue's details on a pub tab or a hotel tab. PubDetailsPresenter fills the info,
 * opening hours, images, history and facilities sections by calling this activity's PubDetailsView
 * methods. The pub id and hotel flag come in as intent extras, read in onCreate or onNewIntent,
 * and onResume asks the presenter to load that id each time the screen returns. A map listener
 * handed to the factory is parked in the companion and taken by the instance on create or new
 * intent. A history mode, entered through showPubHistory and undone by onBackPressed, hides the
 * main groups and shows either a WebView page or plain text; isShowingHistory decides what back,
 * the menu and setPubDetailsInfo do.
 */
package com.nordevio.orderandpay.pubdetails

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.base.WSActivity.SearchMode
import com.nordevio.orderandpay.databinding.ActivityPubDetailsBinding
import com.nordevio.orderandpay.venues.map.WSMapFragment
import com.nordevio.orderandpay.venues.model.Facility
import com.nordevio.orderandpay.venues.model.OpeningTime
import com.nordevio.orderandpay.venues.model.SpecialOpeningTime
import com.nordevio.orderandpay.venues.model.Venue

import actions.BasketActions

import extensions.ScrollHelper
import extensions.isHotelVisited
import extensions.toggleVisited
import extensions.isNotNullOrEmpty
import extensions.isNullOrEmpty
import helpers.isPubVisited
import extensions.isUrl
import extensions.onClickDebounced
import extensions.safeShow
import extensions.showIf
import extensions.viewBinding

import dialogs.DialogBuilder as AlertDialogBuilder
import extensions.color
import extensions.then
import extensions.gone
import extensions.show
import extensions.showIf
import settings.SettingsManager
import com.nordevio.orderandpay.venues.mixedscreen.MapInfoWindowCallback as MapListener
import settings.NNSettingsBool
import settings.NNSettingsInt
import settings.NNSettingsString
import details.PubDetailsPresenter
import details.PubDetailsTouchListener
import details.PubDetailsView
import adapters.FacilitiesAdapter
import adapters.OpeningTimesAdapter
import adapters.SpecialOpeningTimesAdapter
import session.AppSession

/**
 * As the carousel's page change listener, only onPageSelected does any work; it keeps the image
 * counter in step with the visible page.
 */
class PubDetailsActivity : WSActivity<PubDetailsView, PubDetailsPresenter>(), PubDetailsView, ViewPager.OnPageChangeListener {
    /**
     * Built once by initScrollHelper and then reused, so repeated setOpeningTimes calls share one
     * helper.
     */
    private var scrollHelper: ScrollHelper? = null
    /**
     * Assigned only in setPubHistory. isShowingHistory becomes true only in showPubHistory, which
     * is reached through listeners that setPubHistory installs after assigning this, so the read
     * in setPubDetailsInfo follows an assignment.
     */
    lateinit var pubUrl: String
    private val binding by viewBinding(ActivityPubDetailsBinding::inflate)
    /**
     * Stays empty when the intent has no id extra; onResume passes it to initPubDetails, and a tab
     * change passes it to showVisitedStatus.
     */
    private var pubId: String = ""
    /**
     * True between showPubHistory and the back press that undoes it; it changes what back does,
     * hides the search action and makes setPubDetailsInfo redraw the history.
     */
    private var isShowingHistory = false
    /**
     * The listener taken from the companion; its map is refreshed when back leaves the screen.
     */
    private var mapCallback: MapListener? = null

    companion object IntentFactory {
        /**
         * Static hand-off slot read and cleared by onCreate and onNewIntent, so each listener is
         * consumed by at most one screen.
         */
        private var mapListener: MapListener? = null

        /**
         * Used for generating an intent for viewing pub details.
         * @param context The current context.
         * @param args The arguments to create this intent with.
         * @return The intent for this pub details class.
         */
        fun createIntent(context: Context, args: List<String>): Intent? {
            // Lists with fewer than three entries give no intent; otherwise the third entry is the
            // id. For example, a three-entry list ending in "42" opens pub "42". No hotel flag is
            // put, so the screen reads false.
            if (args.size in 0..2) return null

            val pubId = args[2]
            // Clears any listener left by an earlier call so the new screen does not pick up a
            // stale callback.
            mapListener = null
            return Intent(context, PubDetailsActivity::class.java).putExtra("EXTRA_PUB_ID", pubId)
        }

        fun createIntent(context: Context, pubId: String, showHotel: Boolean, mapListener: MapListener? = null): Intent {
            // This is held in the companion only until the details screen takes it on create or
            // new intent. Each call here replaces it. The list-based overload clears it.
            PubDetailsActivity.mapListener = mapListener

            // IS_HOTEL picks the initial tab and the hotel wording through
            // presenter.isHotelSelected.
            return Intent(context, PubDetailsActivity::class.java)
                    .putExtra("EXTRA_PUB_ID", pubId)
                    .putExtra("IS_HOTEL", showHotel)
        }
    }

    override fun createPresenter() = PubDetailsPresenter()

    /**
     * Only updates the fields; the new id is loaded by onResume, which Android runs after
     * onNewIntent when the activity returns to the front.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        mapCallback = mapListener
        mapListener = null
        pubId = intent?.getStringExtra("EXTRA_PUB_ID") ?: ""
        // Like onCreate, missing extras fall back to an empty id and the pub tab.
        presenter.isHotelSelected = intent?.getBooleanExtra("IS_HOTEL", false) ?: false
    }

    /**
     * In history mode back restores the details layout by reversing the steps of showPubHistory,
     * and it leaves the screen only when no history is shown.
     */
    override fun onBackPressed() {
        if (isShowingHistory) {
            isShowingHistory = false
            binding.pubDetailsVenueSelectionGroup.showIf { presenter.shouldVenueSelectionButtonShow() }
            resetToolbarTitle(presenter.isHotelSelected)
            // Removes the PubDetailsTouchListener added on entering history.
            binding.pubDetailsImageCarousel.setOnTouchListener(null)
            // A non-blank overlay message keeps the carousel fixed and the counter hidden, the
            // same rule setImages applies.
            if (!presenter.overlayMessage.isBlank()) {
                binding.pubDetailsImageIndicator.gone()
                binding.pubDetailsImageCarousel.isSwipeable(false)
            } else {
                binding.pubDetailsImageIndicator.show()
                binding.pubDetailsImageCarousel.isSwipeable(true)
            }
            binding.pubDetailsImageCarousel.show()
            binding.pubDetailsGroup.show()
            binding.pubDetailsHistoryGroup.show()
            binding.pubDetailsFullHistoryGroup.gone()
            binding.pubDetailsFullHistoryWebview.gone()
            // Re-runs onPrepareOptionsMenu so the search action shows again.
            invalidateOptionsMenu()
            // Posted so the scroll runs after the groups shown above have been laid out.
            binding.pubDetailsScrollView.post{ binding.pubDetailsScrollView.fullScroll(View.FOCUS_UP) }
        } else {
            // Lets the map screen that opened this one refresh before the activity closes.
            mapCallback?.refreshMap()
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        mapCallback = mapListener
        mapListener = null

        pubId = intent?.getStringExtra("EXTRA_PUB_ID") ?: ""
        setVenueTabLayout()
        presenter.isHotelSelected = intent?.getBooleanExtra("IS_HOTEL", false) ?: false
    }

    override fun onPageSelected(position: Int) {
        updatePageIndicator(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * The search action is hidden while history is shown; returning true keeps the menu displayed.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        menu?.findItem(R.id.action_search)?.isVisible = !isShowingHistory
        return true
    }

    override fun onResume() {
        super.onResume()
        searchMode = SearchMode.PUB_FINDER
        // Runs on every resume, including after onNewIntent, and the presenter answers through the
        // set and hide methods below.
        presenter.initPubDetails(pubId)
    }

    /**
     * Reads the stored visited state for the selected venue type and sets both the checkbox and
     * one of four text keys. For example, a hotel tab with an unvisited hotel gives
     * "VenueDetailsNotVisitedHotelText".
     */
    private fun showVisitedStatus(venueId: String, isHotelSelected: Boolean) {
        binding.venueVisitedDetail.checkbox.isChecked = if (isHotelSelected) isHotelVisited(venueId) else isPubVisited(venueId)
        val key = when {
            isHotelSelected -> {
                isHotelVisited(venueId).then { "VenueDetailsVisitedHotelText" } ?:
                        "VenueDetailsNotVisitedHotelText"
            }
            else -> {
                isPubVisited(venueId).then { "VenueDetailsVisitedPubText" } ?:
                        "VenueDetailsNotVisitedPubText"
            }
        }
        binding.venueVisitedDetail.visitedText.text = NNSettingsString(key)
    }

    override fun resetToolbarTitle(isHotelSelected: Boolean) {
        // The hotel tab uses the hotel title key; any other case uses the pub title key.
        val title = isHotelSelected.then { NNSettingsString("HotelDetailsTitleText") } ?: NNSettingsString("PubDetailsViewTitle")
        setToolbarTitle(title)
    }

    /**
     * For hotels the price takes the place of the opening hours: the pub hours group is hidden,
     * and the hotel group shows only when there is a promo and the hotel tab is selected.
     */
    override fun setHotelPriceText(hotelPrice: String, hasPromo: Boolean) {
        binding.pubDetailsOpeningHoursLayout.hotelDetailsOpeningHoursGroup.showIf { hasPromo && presenter.isHotelSelected }
        binding.pubDetailsOpeningHoursLayout.pubDetailsOpeningHoursGroup.gone()
        binding.pubDetailsOpeningHoursLayout.openCloseSummary.text = hotelPrice
    }

    override fun setImages(imageUrls: List<String>) {
        // Swiping is turned on first and turned off again below when an overlay message is
        // present.
        binding.pubDetailsImageCarousel.isSwipeable(true)
        binding.pubDetailsImageCarousel.setImageUrls(imageUrls,
            overlayText = presenter.overlayMessage,
            imageWidth = SettingsManager.getInstance().screenWidth)
        binding.pubDetailsImageCarousel.addOnPageChangeListener(this)
        // Focus moves to the carousel so it receives touch input first.
        binding.pubDetailsImageCarousel.isFocusableInTouchMode = true
        binding.pubDetailsImageCarousel.requestFocus()

        if (!presenter.overlayMessage.isBlank()) {
            binding.pubDetailsImageIndicator.gone()
            binding.pubDetailsImageCarousel.isSwipeable(false)
        } else {
            // The counter shows only for more than one image and starts at the first one.
            binding.pubDetailsImageIndicator.showIf { imageUrls.size > 1 }
            updatePageIndicator(0)
        }
    }

    override fun setLocationText(location: String) {
        with(binding.pubDetailsInfoLayout.locationText) {
            show()
            text = location
        }
    }

    /**
     * Each call replaces the map container's fragment with a new static map;
     * commitAllowingStateLoss does not throw if the state was already saved.
     */
    override fun setMapFragment(location: Location, venueOpen : Boolean) {
        with (supportFragmentManager) {
            beginTransaction().apply {
                replace(binding.pubDetailsMapContainer.id, WSMapFragment.createStaticInstance(location, venueOpen))
                commitAllowingStateLoss()
            }
        }
    }

    /**
     * Regular hours are always bound. The special hours list gets an adapter only when it is
     * non-empty, and in both branches the header click toggles expansion through the shared scroll
     * helper.
     */
    override fun setOpeningTimes(openingTimes: List<OpeningTime>, specialOpeningTimes: List<SpecialOpeningTime>, openStatusTitle: String, openStatusSubtitle: String) {
        binding.pubDetailsOpeningHoursLayout.hotelDetailsOpeningHoursGroup.gone()
        binding.pubDetailsOpeningHoursLayout.pubDetailsOpeningHoursGroup.show()
        binding.pubDetailsOpeningHoursLayout.openingHours.adapter = OpeningTimesAdapter(openingTimes)
        binding.pubDetailsOpeningHoursLayout.openCloseStatusTitle.text = openStatusTitle
        binding.pubDetailsOpeningHoursLayout.openCloseStatusSubtitle.text = openStatusSubtitle
        if (!isNullOrEmpty(specialOpeningTimes)) {
            binding.pubDetailsOpeningHoursLayout.specialOpeningHours.adapter = SpecialOpeningTimesAdapter(specialOpeningTimes)
            // The helper covers both the regular and special hours lists.
            initScrollHelper()
            binding.pubDetailsOpeningHoursLayout.openingHoursHeader.setOnClickListener { scrollHelper?.toggle() }
        } else {
            initScrollHelper()
            binding.pubDetailsOpeningHoursLayout.openingHoursHeader.setOnClickListener { scrollHelper?.toggle() }
        }
    }

    override fun setPhoneNumber(number: String) {
        with(binding.pubDetailsInfoLayout) {
            pubDetailsPrimaryButtonGroup.show()
            pubDetailsInfoPrimaryButton.text = number
            // Dialling is handed to the presenter; the debounce stops repeated taps from firing it
            // more than once.
            pubDetailsInfoPrimaryButton.onClickDebounced { presenter.onDiallerButtonClick(this@PubDetailsActivity) }
        }
    }

    /**
     * While history is shown, only the history view is refreshed and the info fields are not
     * rewritten.
     */
    override fun setPubDetailsInfo(name: String, venueId: String) {
        if (isShowingHistory) {
            showPubHistory(pubUrl)
        } else {
            with(binding.pubDetailsInfoLayout) {
                pubNameText.text = name
                addressText.text = presenter.fullAddress
                presenter.distanceToPub
                pubDetailsInfoSecondaryButton.text = NNSettingsString("GetDirectionsButtonTitle")
                // Directions first ask for confirmation; only the positive button hands off to the
                // presenter.
                pubDetailsInfoSecondaryButton.onClickDebounced {
                    val alertDialog = AlertDialogBuilder(this@PubDetailsActivity).apply {
                        setTitle(NNSettingsString("VenueDetailsMapDialogTitle"))
                        setMessage(NNSettingsString("VenueDetailsMapDialogText"))
                        setPositiveButton(NNSettingsString("VenueDetailsMapPositiveButtonText")) {
                            presenter.onDirectionsButtonClick(this@PubDetailsActivity)
                        }
                        setNegativeButton()
                    }
                    safeShow(alertDialog.create())
                }

                showVisitedStatus(venueId, presenter.isHotelSelected)
                // A tap flips the stored visited state for the current venue type and then redraws
                // the checkbox and text.
                binding.venueVisitedDetail.root.setOnClickListener {
                    toggleVisited(venueId, presenter.isHotelSelected)
                    showVisitedStatus(venueId, presenter.isHotelSelected)
                }
            }
        }
    }

    /**
     * Shows the short history inline; "view more" and "more" both open the full history through
     * pubUrl.
     */
    override fun setPubHistory(history: String, url: String) {
        binding.pubDetailsHistoryGroup.show()
        binding.pubDetailsHistoryHeader.headerTitle.setText(NNSettingsString("PubDetailsHistoryHeaderText"))
        binding.pubDetailsHistoryLayout.quickHistory.text = history
        // The URL wins when present. When it is empty, the history text itself is stored, and
        // showPubHistory shows it as plain text because it is not a URL.
        pubUrl = (url.isNotEmpty()).then { url } ?: history
        val historyClickListener = View.OnClickListener { showPubHistory(pubUrl) }
        binding.pubDetailsHistoryLayout.pubDetailsHistoryViewMoreGroup.show()
        binding.pubDetailsHistoryLayout.viewMore.text = NNSettingsString("PubDetailsHistoryViewMoreText")
        binding.pubDetailsHistoryLayout.viewMore.setOnClickListener(historyClickListener)
        binding.pubDetailsHistoryLayout.more.setOnClickListener(historyClickListener)
    }

    override fun hidePubHistory() {
        binding.pubDetailsHistoryGroup.gone()
    }

    override fun setVenueFacilities(facilities: List<Facility>) {
        with(binding.pubDetailsFacilitiesLayout) {
            // The header hides for a null or empty list, but the grid still gets an adapter.
            pubDetailsFacilitiesHeader.showIf { facilities.isNotNullOrEmpty() }
            pubDetailsFacilitiesHeader.headerTitle.text = NNSettingsString(if (!presenter.isHotelSelected) "PubDetailsFacilitiesHeaderText"
                    else "HotelDetailsFacilitiesHeaderText")
            // The column count comes from a setting and defaults to 2.
            facilitiesGrid.layoutManager = GridLayoutManager(this@PubDetailsActivity, NNSettingsInt("FacilitiesGridSpan", 2))
            facilitiesGrid.adapter = FacilitiesAdapter(facilities)
        }
    }

    override fun setVenueSelectionButton(listVenue: Venue, hotelUrl: String) {
        binding.pubDetailsVenueSelectionGroup.showIf { presenter.shouldVenueSelectionButtonShow() }
        binding.pubDetailsVenueSelectionButton.text = NNSettingsString((presenter.isHotelSelected).then { "PubDetailsHotelSelectionButtonText" } ?: "PubDetailsPubSelectionButtonText")
        binding.pubDetailsVenueSelectionButton.onClickDebounced {
            // If this venue is already the session's selected pub, the button goes straight to the
            // category screen and closes this one.
            if (listVenue.venueId == AppSession.selectedPub?.venueId) {
                performAction("GOTO_CATEGORY")
                finishActivity()
            } else {
                when (presenter.isHotelSelected) {
                    true -> {
                        // With the hotels feature on, the hotel opens in the app; otherwise the
                        // hotel URL is opened outside it. Both actions carry hotelUrl.
                        val action = NNSettingsBool("HotelsFeatureIsActive")
                            .then { "GOTO_HOTEL" } ?: "OPEN_URL_EXTERNAL"
                        performAction(BasketActions.buildAction(action, hotelUrl))
                    }
                    false -> {
                        // For pubs the choice is passed to the base class check, gated by the
                        // named dialog setting.
                        checkIfPubSelectionDialogCanBeShown(
                            selectedVenue = listVenue,
                            shouldDisplayDialogSettingName = "PubDetailsVenueSelectionDialogEnabled")
                    }
                }
            }
        }
    }

    /**
     * The listener is attached before the tabs are added, so selecting a tab, including the
     * explicit select below, goes through it. Tab 0 is the pub and tab 1 is the hotel.
     */
    override fun setVenueTabLayout() {
        val tabLayout = binding.pubDetailsInfoLayout.venueTabLayout.tabs
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Any position other than 0 counts as the hotel tab.
                presenter.isHotelSelected = tabLayout.selectedTabPosition != 0
                presenter.updateVenueInfo()
                styleTab(tab, true)
                // Uses the intent's pubId, not the venueId passed to setPubDetailsInfo.
                showVisitedStatus(pubId, presenter.isHotelSelected)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                styleTab(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Restyles the tab by walking TabLayout's own views: child 0 is the strip, and its
            // child at the tab's position is the tab view, whose TextView children get the font
            // and colour. It depends on that view hierarchy.
            private fun styleTab(tab: TabLayout.Tab?, isSelectedTab: Boolean) {
                if (tab == null) return

                val tabLayoutContainer = tabLayout.getChildAt(0) as ViewGroup

                val inflatedTab = tabLayoutContainer.getChildAt(tab.position) as ViewGroup

                (0 until inflatedTab.childCount).forEach {
                    val childTab = inflatedTab.getChildAt(it) as? TextView
                    childTab?.setTextAppearance(isSelectedTab.then { R.style.nwsMainTitle3Font } ?: R.style.nwsTitle5Font)
                    childTab?.setTextColor(color(tabLayout.context, isSelectedTab.then { R.color.nwsBodySgtCtrlActiveTextColor } ?: R.color.nwsTitleSgtCtrlInactiveTextColor))
                }
            }
        })

        with(tabLayout) {
            addTab(tabLayout.newTab().setText(NNSettingsString("PubDetailsTabTitle")))
            addTab(tabLayout.newTab().setText(NNSettingsString("HotelDetailsTabTitle")))
            // Selects tab 1 when the presenter already marks a hotel, otherwise tab 0.
            getTabAt(presenter.isHotelSelected.then { 1 } ?: 0)?.select()
        }
    }

    override fun setTabPosition(position: Int) {
        // Selecting a tab fires onTabSelected, which updates the presenter and the visited status.
        binding.pubDetailsInfoLayout.venueTabLayout.tabs.getTabAt(position)?.select()
    }

    override fun showTabLayout(isHotel: Boolean) {
        // The tabs show only when the presenter reports a hotel.
        binding.pubDetailsInfoLayout.venueTabLayout.tabs.showIf { isHotel }
    }

    override fun hidePhoneNumber() {
        with(binding.pubDetailsInfoLayout) {
            // With the dial button gone, the directions button loses its start margin so it sits
            // at the edge.
            pubDetailsInfoSecondaryButton.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginStart = 0
            }
            pubDetailsPrimaryButtonGroup.gone()
        }
    }

    private fun initScrollHelper() {
        with(binding.pubDetailsOpeningHoursLayout) {
            // An existing helper is kept, so it keeps the views captured on the first call.
            scrollHelper = scrollHelper ?: ScrollHelper(listOf(openingHours, specialOpeningHours), false, initialDelima = openingHoursExpandView)
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    private fun showPubHistory(pubHistoryUrlOrText: String) {
        binding.pubDetailsVenueSelectionGroup.gone()
        setToolbarTitle(NNSettingsString("NavPubHistoryTitle"))
        isShowingHistory = true
        invalidateOptionsMenu()
        binding.pubDetailsImageCarousel.isSwipeable(false)
        // The carousel goes back to the first image and is locked while history is shown.
        binding.pubDetailsImageCarousel.currentItem = 0
        binding.pubDetailsScrollView.scrollTo(0, binding.pubDetailsScrollView.top)
        binding.pubDetailsImageCarousel.setOnTouchListener(PubDetailsTouchListener)
        // The input is treated as a page only if it is a URL and the setting allows it; otherwise
        // it is shown as text, even when it is a URL.
        val historyIsPage = pubHistoryUrlOrText.isUrl() && NNSettingsBool("PubHistoryURLEnabled")
        if (historyIsPage) {
            with(binding.pubDetailsFullHistoryWebview.settings) {
                javaScriptEnabled = true
            }
            isShowingHistory = true
            // The loader stays up until the page finishes loading.
            showLoader()
            with(binding.pubDetailsFullHistoryWebview) {
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // After each page finishes, the script text stored in the named setting
                        // runs in the page; only then is the WebView shown and the loader hidden.
                        binding.pubDetailsFullHistoryWebview.loadUrl("javascript:" + NNSettingsString("PubHistoryWebviewJSHeaderFooterStripper"))
                        binding.pubDetailsFullHistoryWebview.show()
                        hideLoader()
                    }
                }
            }
            binding.pubDetailsFullHistoryWebview.loadUrl(pubHistoryUrlOrText)
        } else {
            binding.pubDetailsFullHistoryWebview.gone()
            binding.pubDetailsFullHistoryTitle.text = presenter.venueName
            binding.pubDetailsFullHistoryText.text = pubHistoryUrlOrText
        }
        // In page mode the carousel and the text group are hidden, so only the WebView remains. In
        // text mode both are shown.
        binding.pubDetailsImageCarousel.showIf { !historyIsPage }
        binding.pubDetailsFullHistoryGroup.showIf { !historyIsPage }
        binding.pubDetailsGroup.gone()
        binding.pubDetailsHistoryGroup.gone()
    }

    /**
     * Updates the page indicator text.
     * @param imageNumber The zero-based index of the current image.
     */
    private fun updatePageIndicator(imageNumber: Int) {
        // Fills the counter template with the one-based position and the presenter's total. For
        // example, index 0 with 4 images fills in 1 and 4.
        val countText = NNSettingsString("PageIndicatorCounter").replace("{CURRENT_NUMBER}", (imageNumber + 1).toString())
            .replace("{TOTAL_NUMBER}", presenter.totalImages.toString())
        with(binding.pubDetailsImageIndicator) { text = countText }
    }
}
