package onboardingflow

import mvp.ActivityView

/** The onboarding screen's steps. */
interface OnboardingView : ActivityView {
    fun displayTermsAndConditions()
    fun displayLocation()
    fun displayPush()
    /** Colours the proceed button by whether both terms checkboxes are ticked. */
    fun setProceedButton()
}
