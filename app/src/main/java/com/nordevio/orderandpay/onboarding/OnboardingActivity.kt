/*
 * Shows the onboarding steps as OnboardingView callbacks: a location permission step, a push
 * permission step and a terms acceptance step. Each step ends by calling presenter.nextPage(),
 * whether the user grants, declines or accepts, and onCreate makes the first such call. The
 * location and push steps reuse one image, one title, one text and two buttons, while the terms
 * step adds its own listeners and texts. Proceeding from the terms step needs both checkboxes
 * ticked, and setProceedButton recolours the button to show whether that holds.
 */
package com.nordevio.orderandpay.onboarding

import android.Manifest
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityOnboardingBinding

import extensions.gone
import extensions.viewBinding

import onboardingflow.OnboardingPresenter
import onboardingflow.OnboardingView

import settings.NNSettingsString
import settings.NNSettingsUrl

import extensions.gone
import extensions.show

class OnboardingActivity : WSActivity<OnboardingView, OnboardingPresenter>(), OnboardingView {

    /**
     * Views in binding are reached from every display method and from setProceedButton, so the
     * layout root must be set as content first.
     */
    val binding by viewBinding(ActivityOnboardingBinding::inflate)

    // Whatever the answer, onboarding goes on to its next step.
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { presenter.nextPage() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is set before nextPage(), because the step callbacks write into these views.
        delegate.setContentView(binding.root)
        // Starts the flow; no step is shown until this call.
        presenter.nextPage()
    }

    override fun createPresenter(): OnboardingPresenter {
        return OnboardingPresenter()
    }

    /**
     * Shows the Location onboarding step
     */
    override fun displayLocation() = with(binding) {
        // hide the terms and conditions container
        activityOnboardingTerms.gone()

        // show the onboarding location popup
        onboardingScrollView.show()
        // Both buttons are shown again here because the same views serve each step.
        onboardingPrimaryButton.show()
        onboardingSecondaryButton.show()

        // set the content
        onboardingImage.setImageResource(R.drawable.icn_location_onboarding)
        // All texts come from settings keys, not string resources.
        onboardingTitle.text = NNSettingsString("OnboardingEnableLocationTitle")
        onboardingFullText.text = NNSettingsString("OnboardingEnableLocationFullTextView")
        onboardingPrimaryButton.text = NNSettingsString("OnboardingLocationPositiveButton")
        onboardingSecondaryButton.text = NNSettingsString("OnboardingLocationNegativeButton")

        onboardingPrimaryButton.setOnClickListener {
            // Fine and coarse location are asked for together; any answer returns through
            // permissionRequest and moves on.
            permissionRequest.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
        // Declining skips the request and moves straight on.
        onboardingSecondaryButton.setOnClickListener { presenter.nextPage() }
    }

    /**
     * Shows the Push onboarding step
     */
    override fun displayPush() = with(binding) {
        // hide the terms and conditions container
        activityOnboardingTerms.gone()

        // show the onboarding push popup
        onboardingScrollView.show()
        onboardingPrimaryButton.show()
        onboardingSecondaryButton.show()

        // set the content
        onboardingImage.setImageResource(R.drawable.icn_push_onboarding)
        onboardingTitle.text = NNSettingsString("PushNotificationTitle")
        onboardingFullText.text = NNSettingsString("OnboardingEnableNotificationsFullText")
        onboardingPrimaryButton.text = NNSettingsString("OnboardingPushPositiveButton")
        onboardingSecondaryButton.text = NNSettingsString("OnboardingPushNegativeButton")

        onboardingPrimaryButton.setOnClickListener {
            // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); on older
            // versions the button just advances without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionRequest.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))
            } else {
                presenter.nextPage()
            }
        }
        // Declining advances without requesting anything.
        onboardingSecondaryButton.setOnClickListener { presenter.nextPage() }
    }

    /**
     * Shows the Terms and Conditions onboarding step
     */
    override fun displayTermsAndConditions(): Unit = with(binding) {

        // set the terms and conditions content
        activityOnboardingTerms.termsTitle.text =
            NNSettingsString("OnboardingTermsTitleText")

        activityOnboardingTerms.termsSubTitle.text =
            NNSettingsString("OnboardingTermsSubTitleText")

        activityOnboardingTerms.termsAndConditions.text =
            NNSettingsString("OnboardingTermsAndConditionsText")

        activityOnboardingTerms.termsLink.apply {
            text = NNSettingsString("OnboardingTermsLink")
            // ORs in the underline flag so the link's existing paint flags are kept.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // Opens the URL configured under the OnboardingTermsURL key through performAction.
            setOnClickListener { performAction(NNSettingsUrl("OnboardingTermsURL")) }
        }

        activityOnboardingTerms.privacyPolicyLink.apply {
            text = NNSettingsString("OnboardingPrivacyPolicyLink")
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // Same handling as the terms link, using the privacy policy URL key.
            setOnClickListener { performAction(NNSettingsUrl("OnboardingPrivacyPolicyURL")) }
        }

        // Each tick or untick restyles the proceed button through setProceedButton.
        activityOnboardingTerms.termsCheckbox.setOnClickListener { setProceedButton() }

        activityOnboardingTerms.privacyCheckbox.setOnClickListener { setProceedButton() }

        activityOnboardingTerms.termsInstruction.text =
            NNSettingsString("OnboardingTermsInstructionText")

        // The error text is set up front but only appears when proceed is pressed with a box
        // unticked.
        activityOnboardingTerms.onboardingTermsErrorText.text = NNSettingsString("OnboardingTermsErrorText")

        activityOnboardingTerms.proceedButton.apply {
            text = NNSettingsString("OnboardingTermsProceedButton")
            // The proceed button uses CarouselClickListener with code 17 and the terms binding,
            // not OnboardingClickListener.
            // Both terms must be ticked to go on; otherwise the error text shows.
            setOnClickListener {
                if (activityOnboardingTerms.termsCheckbox.isChecked && activityOnboardingTerms.privacyCheckbox.isChecked) {
                    presenter.nextPage()
                } else {
                    // Stays visible until setProceedButton hides it once both boxes are ticked.
                    activityOnboardingTerms.onboardingTermsErrorText.show()
                }
            }
        }
    }

    override fun setProceedButton() {
        // Uses the same both-ticked rule as the proceed click, so the button's colours match
        // whether a tap will advance.
        if (binding.activityOnboardingTerms.termsCheckbox.isChecked && binding.activityOnboardingTerms.privacyCheckbox.isChecked) {
            // Active styling for when both boxes are ticked.
            binding.activityOnboardingTerms.proceedButton.setBackgroundColor(
                binding.activityOnboardingTerms.proceedButton.resources.getColor(
                    R.color.nwsTitleCtaBtnTextColor,
                    this.theme
                )
            )

            binding.activityOnboardingTerms.proceedButton.setTextColor(
                binding.activityOnboardingTerms.proceedButton.resources.getColor(
                    R.color.nwsBodyTextColor,
                    this.theme
                )
            )

            // Once both boxes are ticked, any error shown earlier is cleared.
            binding.activityOnboardingTerms.onboardingTermsErrorText.gone()
        } else {

            // Inactive styling; the error text is left as it was, neither shown nor hidden here.
            binding.activityOnboardingTerms.proceedButton.setBackgroundColor(
                binding.activityOnboardingTerms.proceedButton.resources.getColor(
                    R.color.inactive_button_background,
                    this.theme
                )
            )

            binding.activityOnboardingTerms.proceedButton.setTextColor(
                binding.activityOnboardingTerms.proceedButton.resources.getColor(
                    R.color.nwsBodyInactiveTextColor,
                    this.theme
                )
            )
        }
    }

    companion object {
        const val INITIAL_PAGE = 0
    }
}
