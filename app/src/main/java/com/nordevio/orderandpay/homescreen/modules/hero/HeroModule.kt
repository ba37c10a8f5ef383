/*
 * Renders the home screen's hero banner from the selected venue's name and subtitle, falling back
 * to setting strings when no venue is selected, plus a remotely configured image. No request is
 * made: retrieveData binds an empty HeroModuleData straight away, and bindData takes everything
 * from AppSession and settings. Once the image loader reports a height, the gradient is resized to
 * match and HomescreenActivity is notified.
 */
package com.nordevio.orderandpay.homescreen.modules.hero

import android.annotation.SuppressLint
import android.content.Context
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.nordevio.orderandpay.homescreen.HomescreenActivity
import images.ImageLoader as ContentUtils
import com.nordevio.orderandpay.databinding.HeroModuleBinding
import extensions.layoutInflater
import extensions.setHeight
import extensions.showIf
import moduledata.HeroModuleData
import session.AppSession
import settings.NNSettingsString
import settings.NNSettingsUrl

@SuppressLint("ViewConstructor")
class HeroModule(
    context: Context,
    dataBaseUrl: String,
    actionCallback: (String) -> Unit
) : BaseModule<HeroModuleData>(
    context,
    dataBaseUrl,
    actionCallback
) {

    companion object {
        const val defaultIndex = 0
    }

    /**
     * Unlike the other modules' bindings, this one is public; it is first inflated by the
     * setLayout call in init.
     */
    val heroModuleBinding by lazy { HeroModuleBinding.inflate(layoutInflater()) }

    init {
        setLayout(heroModuleBinding.root)
        wrapContentHeight = true
    }

    // Sizes the gradient to the loaded banner and tells the home screen the hero module is ready
    private fun displayHeroBanner(height: Int) {
        heroModuleBinding.heroModuleGradient.setHeight(height)
        (context as? HomescreenActivity)?.onHeroModuleLoaded()
    }

    override fun retrieveData() {
        // bindData never reads its argument, so an empty instance is enough to trigger binding.
        bindData(HeroModuleData())
    }

    override fun bindData(moduleData: HeroModuleData): Boolean {
        val venue = AppSession.selectedPub
        with(heroModuleBinding.heroModulePubTitle) {
            pubTitleName.text = venue?.name
                ?: NNSettingsString("HomescreenMainModuleNoVenueTitle")
            pubTitleSubtitle.text = venue?.categoriesAddressFormat()
                ?: NNSettingsString("HomescreenMainModuleSubtitleNoVenue")
            pubTitleChangePub.text = NNSettingsString("HomescreenMainModuleChangeVenue")
            // The change-venue link's visibility is tied to venue == null, while its click handler
            // is attached in both cases.
            pubTitleChangePub.showIf { venue == null }
            pubTitleChangePub.setOnClickListener {
                onAction(defaultIndex)
            }
        }

        // ContentUtils here is the import alias of images.ImageLoader, and the trailing lambda
        // receives the loaded image's height.
        ContentUtils.loadImageWithPlaceholder(
            heroModuleBinding.heroModuleImage,
            heroModuleBinding.heroModuleLogoBackground,
            heroModuleBinding.heroModuleSpinner,
            NNSettingsUrl("HomescreenMainModuleImageURL")
        ) { height ->
            displayHeroBanner(height)
        }
        // Always returns true, whether or not a venue is selected and before the image has
        // necessarily loaded.
        return true
    }
}
