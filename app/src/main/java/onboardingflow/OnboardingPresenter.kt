package onboardingflow

import actions.BasketActions
import com.nordevio.orderandpay.onboarding.OnboardingActivity
import mvp.BasePresenter
import preferences.PreferenceStore

/**
 * Steps through onboarding: the terms and conditions, then location, then push notifications.
 * After the last step onboarding is recorded as complete and the onboarding tutorial opens.
 */
class OnboardingPresenter : BasePresenter<OnboardingView>() {

    private var page = OnboardingActivity.INITIAL_PAGE

    fun nextPage() {
        when (page++) {
            TERMS -> view?.displayTermsAndConditions()
            LOCATION -> view?.displayLocation()
            PUSH -> view?.displayPush()
            else -> completeOnboarding()
        }
    }

    private fun completeOnboarding() {
        PreferenceStore.putBoolean("onboardingComplete", true)
        view?.performAction(BasketActions.buildAction("GOTO_ONBOARDING_TUTORIAL"))
        view?.finishActivity()
    }

    companion object {
        private const val TERMS = 0
        private const val LOCATION = 1
        private const val PUSH = 2
    }
}
