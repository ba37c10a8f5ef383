package presentation

import com.nordevio.orderandpay.tutorial.model.TutorialPages
import mvp.BasePresenter
import settings.LocalizedStrings

/** The tutorial's pages come from the setting `TutorialPages`; with none the tutorial closes. */
class TutorialPresenter : BasePresenter<TutorialView>() {

    fun init(onboardingTutorial: Boolean) {
        val pages = LocalizedStrings.`object`("TutorialPages", TutorialPages::class.java)?.pages.orEmpty()
        if (pages.isEmpty()) {
            view?.exitTutorial()
            return
        }
        // The first page's fragment hides the loader once its image is in place.
        view?.showLoader(true)
        view?.setupViewPager(pages)
    }
}
