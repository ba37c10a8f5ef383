/*
 * Runs a swipeable tutorial: onCreate reads the onboarding flag from the intent and passes it to
 * the presenter, and setupViewPager builds the pages and rewires the shared buttons, indicator and
 * back arrow to each selected page. Button taps send each page's action string through
 * performAction. The onboarding flag decides whether back and exit stay in the flow or navigate
 * onward.
 */
package com.nordevio.orderandpay.tutorial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityTutorialBinding
import com.nordevio.orderandpay.tutorial.model.TutorialPage
import helpers.showIfNotBlank
import extensions.viewBinding
import preferences.PreferenceStore
import presentation.TutorialPagerAdapter
import presentation.TutorialPresenter
import presentation.TutorialView
import settings.NNSettingsBool
import settings.NNSettingsString
import extensions.showIf

class TutorialActivity : WSActivity<TutorialView, TutorialPresenter>(),
    TutorialView {

    private val binding by viewBinding(ActivityTutorialBinding::inflate)

    private var onboardingTutorial = false

    companion object {
        fun createIntent(
            context: Context,
            actionParts: List<String>
        ) = Intent(context, TutorialActivity::class.java).apply {
            // True only when the second action part is GOTO_ONBOARDING_TUTORIAL; a one-element
            // list gives getOrNull null, so the flag is false.
            putExtra(
                "ONBOARDING_TUTORIAL",
                actionParts.getOrNull(1) == "GOTO_ONBOARDING_TUTORIAL"
            )
        }
    }

    /** A page button's `EXIT_TUTORIAL` ends the tutorial; any other action goes to the router. */
    override fun performAction(action: String) {
        if (action == "EXIT_TUTORIAL") exitTutorial() else super.performAction(action)
    }

    override fun exitTutorial() {
        // Only an onboarding run navigates onward: it opens home or order landing per
        // HomescreenFlowEnabled, then pub selection, then records completion before finish closes
        // this screen; a plain tutorial just finishes.
        if (onboardingTutorial) {
            if (NNSettingsBool("HomescreenFlowEnabled")) {
                performAction("GOTO_HOME")
            } else {
                performAction("GOTO_ORDER_LANDING")
            }
            performAction("GOTO_PUB_SELECTION")
            PreferenceStore.putBoolean("tutorialsAreComplete", true)
            checkIfUserIsStaff()
        }
        finish()
    }

    private fun setupButtons(
        primaryText: String,
        secondaryText: String?,
        primaryAction: String,
        secondaryAction: String
    ) {
        binding.primaryButton.apply {
            text = NNSettingsString(primaryText)
            setOnClickListener { performAction(primaryAction) }
        }
        binding.secondaryButton.apply {
            // Hidden when the page has no secondary text, but its listener is still replaced, so
            // it holds the latest page's action.
            showIfNotBlank(secondaryText)
            text = NNSettingsString(secondaryText.orEmpty())
            setOnClickListener { performAction(secondaryAction) }
        }
    }

    override fun onBackPressed() {
        if (onboardingTutorial) {
            // In onboarding, back only moves to the previous page and never calls super, so it
            // cannot close the tutorial.
            binding.viewPager.currentItem -= 1
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        delegate.setContentView(binding.root)
        onboardingTutorial = intent.getBooleanExtra("ONBOARDING_TUTORIAL", false)
        presenter.init(onboardingTutorial)
    }

    override fun setupViewPager(pages: List<TutorialPage>) {
        binding.viewPager.apply {
            // Keeps two pages on each side created, so their images load before being shown.
            offscreenPageLimit = 2
            adapter = TutorialPagerAdapter(pages, this@TutorialActivity)
        }
        binding.pageIndicator.initWithTotalCount(pages.size)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                binding.pageIndicator.setSelectedPosition(position)
                val current = pages[position]
                setupButtons(
                    current.primaryButtonText,
                    current.secondaryButtonText,
                    current.primaryButtonAction,
                    current.secondaryButtonAction
                )
                binding.tutorialBackArrow.apply {
                    // Hidden on the first page, where there is no earlier page to return to.
                    showIf { position != 0 }
                    setOnClickListener { binding.viewPager.currentItem -= 1 }
                }
            }
        })
        // Fills the buttons for the first page directly; with an empty list they are left
        // untouched.
        pages.firstOrNull()?.let { tutorialPage ->
            setupButtons(
                tutorialPage.primaryButtonText,
                tutorialPage.secondaryButtonText,
                tutorialPage.primaryButtonAction,
                tutorialPage.secondaryButtonAction
            )
        }
    }

    override fun createPresenter() = TutorialPresenter()
}
