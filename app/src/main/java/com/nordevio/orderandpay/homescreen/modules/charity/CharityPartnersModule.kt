/*
 * Builds a charity-partners card on the home screen whose text, colours, image URL and click
 * action all come from settings keys, not from fetched data. retrieveData hands an empty
 * ModuleData straight to onResponse, and bindData reads the selected pub's country from AppSession
 * to choose between three cases: a UK pub, a Republic of Ireland pub, or no pub at all (country
 * "Default"). The country string, stripped of whitespace, also becomes the suffix of the content
 * key and replaces {COUNTRY} in the button's action.
 */
package com.nordevio.orderandpay.homescreen.modules.charity

import android.annotation.SuppressLint
import android.content.Context
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.nordevio.orderandpay.R
import moduledata.ModuleData
import analytics.Analytics as PubDetailsPresenter
import extensions.onClickDebounced
import extensions.dpToPx
import extensions.hide
import extensions.layoutInflater
import extensions.goneIf
import extensions.setHeight
import extensions.setWidth
import extensions.then
import utils.DisplayUtils
import com.nordevio.orderandpay.databinding.CharityPartnersModuleBinding
import images.ImageLoader
import session.AppSession
import settings.NNSettingsColour
import settings.NNSettingsString
import settings.NNSettingsUrl

@SuppressLint("ViewConstructor")
class CharityPartnersModule(
    context: Context,
    dataBaseUrl: String,
    actionCallback: (String) -> Unit
) : BaseModule<ModuleData>(context, dataBaseUrl, actionCallback) {

    /**
     * Inflated on first access, which is the setLayout call in init, so the view exists from
     * construction on.
     */
    private val charityPartnersModuleBinding by lazy { CharityPartnersModuleBinding.inflate(layoutInflater()) }

    init {
        setLayout(charityPartnersModuleBinding.root)
        wrapContentHeight = true
    }

    /**
     * No request is made; an empty ModuleData goes directly to bindData via onResponse.
     */
    override fun retrieveData() = onResponse(ModuleData())

    override fun bindData(moduleData: ModuleData): Boolean {
        val imgURL = NNSettingsUrl("HomescreenCharityModuleMainImageURL")

        // A null pub and a pub with a null country both fall back to DEFAULT_COUNTRY, so the two
        // are treated the same.
        val pub = AppSession.selectedPub
        // Country without whitespace, also used as a suffix of settings keys
        val country =
            pub?.country?.replace("\\s".toRegex(), "") ?: DEFAULT_COUNTRY
        // The literal "Default" equals DEFAULT_COUNTRY, so only a real country other than
        // RepublicofIreland counts as UK: "England" gives true, while "RepublicofIreland" or no
        // pub gives false.
        val isUkPub = country != REPUBLIC_OF_IRELAND && country != "Default"

        // When isUkPub holds, `then` takes the provider, and otherwise the elvis fallback applies.
        // A UK pub gets 112 x 61 dp with the UK logo, and every other case gets 64 x 64 dp with
        // the RoI logo.
        val imageWidth = isUkPub then ImageWidthProvider ?: USE_PXS_IMAGE_WIDTH
        val imageHeight = isUkPub then ImageHeightProvider ?: USE_PXS_IMAGE_HEIGHT
        val logoIcon = isUkPub then UkLogoResourceProvider ?: ROI_LOGO_RESOURCE

        // Only the no-pub case switches the subtitle text and colour to the NoVenueSelected keys;
        // UK and RoI pubs share SUBTITLE_KEY and SUBTITLE_COLOUR_KEY.
        val subtitleKey = (country == DEFAULT_COUNTRY) then SubtitleNoVenueKeyProvider ?: SUBTITLE_KEY
        val subtitleColourKey = (country == DEFAULT_COUNTRY) then SubtitleColourNoVenueKeyProvider ?: SUBTITLE_COLOUR_KEY

        val subtitleColour = NNSettingsColour(subtitleColourKey)
        charityPartnersModuleBinding.apply {
            homescreenCharityHeader.apply {
                homescreenModuleTitle.text = NNSettingsString(TITLE_KEY)
                homescreenModuleTitle.setTextColor(DisplayUtils.parseColour(NNSettingsColour(TITLE_COLOUR_KEY)))
                homescreenModuleViewAll.hide()
            }

            ImageLoader.loadImageWithPlaceholder(
                homescreenCharityPicture,
                homescreenCharityImagePlaceholder,
                homescreenCharityPictureSpinner,
                imgURL
            )
            homescreenCharityPartnerLogo.apply {
                // Sizes are held in dp and converted to pixels before being applied to the logo
                // view.
                setWidth(imageWidth.dpToPx())
                setHeight(imageHeight.dpToPx())
                setImageResource(logoIcon)
            }
            homescreenCharityUkLogo.apply {
                setImageResource(UK_LOGO_RESOURCE)
                // Shown only when no pub is selected, so in that case both this UK logo and the
                // RoI logo in homescreenCharityPartnerLogo are visible.
                goneIf {
                    country != DEFAULT_COUNTRY
                }
            }
            homescreenCharitySubtitle.apply {
                text = NNSettingsString(subtitleKey)
                setTextColor(DisplayUtils.parseColour(subtitleColour))
            }
            homescreenCharityContent.apply {
                // The key depends on the country, for example
                // "HomescreenCharityModuleContent_RepublicofIreland", or
                // "HomescreenCharityModuleContent_Default" with no pub, so each country string
                // needs its own settings entry.
                text = NNSettingsString("HomescreenCharityModuleContent_$country")
                setTextColor(DisplayUtils.parseColour(NNSettingsColour(CONTENT_COLOUR_KEY)))
            }
            homescreenCharityFindOutMoreButton.apply {
                text = NNSettingsString(BUTTON_KEY)
                setTextColor(DisplayUtils.parseColour(NNSettingsColour(BUTTON_TEXT_COLOUR_KEY)))
                setBackgroundColor(DisplayUtils.parseColour(NNSettingsColour(BUTTON_COLOUR_KEY)))

                // Logs the click through PubDetailsPresenter before handing the action string to
                // performAction.
                onClickDebounced {
                    PubDetailsPresenter.logEvent("Homescreen - Charity partner - Find out more clicked")
                    // Uses the country captured at bind time, so with a RoI pub any {COUNTRY} in
                    // the action setting becomes "RepublicofIreland".
                    performAction(NNSettingsString(ACTION_KEY).replace("{COUNTRY}", country))
                }
            }
        }
        // Returns true on every path, including when no pub is selected.
        return true
    }

    companion object {
        /**
         * Compared against the stripped pub country, so a pub whose country is literally "Default"
         * is handled exactly like no pub.
         */
        private const val DEFAULT_COUNTRY = "Default"
        private const val REPUBLIC_OF_IRELAND = "RepublicofIreland"

        private const val ROI_LOGO_RESOURCE = R.drawable.icn_charity_parnters_module_logo_republicofireland
        private const val UK_LOGO_RESOURCE = R.drawable.icn_charity_parnters_module_logo_uk

        /**
         * The partner logo measures 112 x 61 dp for UK pubs and 64 x 64 dp for everything else.
         */
        private const val IMAGE_WIDTH = 112
        private const val IMAGE_HEIGHT = 61
        private const val USE_PXS_IMAGE_WIDTH = 64
        private const val USE_PXS_IMAGE_HEIGHT = 64

        private const val TITLE_KEY = "HomescreenCharityModuleTitle"
        private const val TITLE_COLOUR_KEY = "HomescreenCharityModuleTitleColour"
        private const val SUBTITLE_KEY = "HomescreenCharityModuleSubtitle"
        private const val SUBTITLE_COLOUR_KEY = "HomescreenCharityModuleSubtitleColour"
        private const val CONTENT_COLOUR_KEY = "HomescreenCharityModuleContentColour"
        private const val BUTTON_KEY = "HomescreenCharityModuleFindOutMoreButton"
        private const val BUTTON_COLOUR_KEY = "HomescreenCharityModuleFindOutMoreButtonColour"
        private const val BUTTON_TEXT_COLOUR_KEY = "HomescreenCharityModuleFindOutMoreButtonTextColour"
        private const val ACTION_KEY = "HomescreenCharityModuleFindOutMoreAction"

        private const val SUBTITLE_KEY_NO_VENUE_SELECTED = "HomescreenCharityModuleSubtitleNoVenueSelected"
        private const val SUBTITLE_COLOUR_KEY_NO_VENUE_SELECTED =
            "HomescreenCharityModuleSubtitleColourNoVenueSelected"

        /**
         * Each lambda just returns its constant, so it can be passed to `then` in bindData.
         */
        private val ImageWidthProvider: () -> Int = { IMAGE_WIDTH }
        private val ImageHeightProvider: () -> Int = { IMAGE_HEIGHT }
        private val UkLogoResourceProvider: () -> Int = { UK_LOGO_RESOURCE }
        private val SubtitleNoVenueKeyProvider: () -> String = { SUBTITLE_KEY_NO_VENUE_SELECTED }
        private val SubtitleColourNoVenueKeyProvider: () -> String = { SUBTITLE_COLOUR_KEY_NO_VENUE_SELECTED }
    }
}
