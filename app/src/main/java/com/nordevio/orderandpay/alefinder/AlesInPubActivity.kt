/*
 * Lists the ales on offer at one pub for a given ale search type. The mode, pub id and pub name
 * arrive as intent extras written by createIntent. onCreate fills in the headers and the
 * dismissible notification, then hands the mode and pub id to the presenter. The presenter then
 * calls back through the view methods. It either builds the matching list, the optional "other
 * ales" list and the "in the cellar" list, shows an empty-state panel, or closes the screen with a
 * toast. The two collapsible sections each keep one CollapsableHelper, which stays with the
 * activity across repeated presenter calls.
 */
package com.nordevio.orderandpay.alefinder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cb.AlesInPubPresenter
import cb.AlesInPubView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.alefilters.AleFiltersActivity
import com.nordevio.orderandpay.base.WSActivity
import db.AlesAdapter
import dd.configureDisclaimer
import ge.CollapsableHelper
import extensions.gone
import extensions.show
import extensions.showIf
import extensions.viewBinding
import extensions.gone
import extensions.show
import extensions.showIf
import extensions.then
import extensions.toast
import settings.NNSettingsBool
import settings.NNSettingsString
import preferences.PreferenceStore
import com.nordevio.orderandpay.databinding.ActivityAlesInPubBinding
import session.AppSession
import core.WSConstants.AleSearchType

class AlesInPubActivity : WSActivity<AlesInPubView, AlesInPubPresenter>(), AlesInPubView {
    /**
     * The view binding is inflated on first use, and onCreate uses it as the content view.
     */
    private val binding by viewBinding(ActivityAlesInPubBinding::inflate)

    /**
     * Each helper is created on first setup and reused afterwards, so later calls keep its current
     * expanded state.
     */
    private var otherAlesHelper: CollapsableHelper? = null
    private var cellarHelper: CollapsableHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // Without a pub name the toolbar keeps its default title.
        intent.getStringExtra("PUB_NAME")?.let { setToolbarTitle(it) }
        (intent.getSerializableExtra("ALE_FINDER_MODE_EXTRA") as? AleSearchType)?.let { aleSearchType ->
            val isUnrefinedAleSearchType = aleSearchType == AleSearchType.UNREFINED
            // UNREFINED uses the unfiltered matching-header text, and every other mode uses the
            // filtered text.
            binding.matchingHeaderText.text =
                NNSettingsString(isUnrefinedAleSearchType.then { "UnfilteredAlesMatchingHeaderText" } ?: "FilteredAlesMatchingHeaderText")
            binding.otherLayout.headerText.text = NNSettingsString("FilteredAlesNonMatchingHeaderText")
            binding.filterBottomBar.setOnClickListener { startActivity(Intent(this, AleFiltersActivity::class.java)) }

            // The dismissal is either remembered for the session only or stored persistently
            val notificationDismissed = if (NNSettingsBool("AleFinderNotificationShowsEverySession")) {
                AppSession.aleFinderResultsNotificationDismissed
            } else {
                PreferenceStore.getBoolean("aleFinderNotificationDismissed", false)
            }
            binding.notificationLayout.apply {
                if (notificationDismissed) {
                    gone()
                } else {
                    notificationViewTextViewTitle.gone()
                    firstNotificationText.text = NNSettingsString("AlesNotificationFirstText")
                    notificationViewSecondTextView.show()
                    notificationViewSecondTextView.text = NNSettingsString("AlesNotificationSecondText")
                    actionButton.setOnClickListener {
                        // Dismissed for this run, or for good, as the setting says.
                        if (NNSettingsBool("AleFinderNotificationShowsEverySession")) AppSession.aleFinderResultsNotificationDismissed = true
                        else PreferenceStore.putBoolean("aleFinderNotificationDismissed", true)
                        gone()
                    }
                }
            }
            // A missing pub id is passed as -1.
            presenter.init(aleSearchType, intent.getLongExtra("PUB_ID", -1L))
        } ?: onBackPressed()
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)
        menu?.findItem(R.id.action_menu_padding)?.isVisible = true
        return true
    }

    /**
     * Empty state: the panel's text comes from settings, its button closes the screen, and the
     * loader is hidden because no list will arrive.
     */
    override fun showNoAlesInPubLayout() {
        with(binding.noAlesCahInPubLayout) {
            noAlesInfoTitle.text = NNSettingsString("NoAlesAvailableTitle")
            noAlesInfo.text = NNSettingsString("NoAlesAvailableMessage")
            actionButton.text = NNSettingsString("NoAlesAvailableButtonText")
            actionButton.setOnClickListener { finishActivity() }
            show()
        }
        hideLoader()
    }

    /**
     * Sets up the cellar list under a header whose first expanded state comes from a setting. The
     * subtitle and the info message then follow that state.
     */
    override fun initInTheCellar(alesInTheCellarAdapter: AlesAdapter) {
        setupRecycler(
            binding.alesInPubsInTheCellarRecyclerview,
            alesInTheCellarAdapter,
        )

        val isExpanded = NNSettingsBool("AleFinderComingSoonExpanded")
        binding.comingSoonHeaderLayout.apply {
            alesHeader.headerText.text = NNSettingsString("AleFinderComingSoonHeaderTitle")
            val bannerText = NNSettingsString("InTheCellarFooterCellString")
            alesHeader.reusableCollapsableHeaderSubtitle.text = bannerText
            infoMessage.configureDisclaimer(NNSettingsString("InTheCellarInfoCellString"))
            updateComingSoonHeader(isExpanded, bannerText)
            show()
            // The listener reads cellarHelper when the header is clicked, so it works even though
            // the helper is assigned just below. toggle's result drives the subtitle and info
            // visibility.
            root.setOnClickListener { cellarHelper?.let { updateComingSoonHeader(it.toggle(), bannerText) } }
            // On a repeat call the existing helper, and its expanded state, is kept, while the
            // header visibility is reset from the setting.
            if (cellarHelper == null) {
                cellarHelper =
                    CollapsableHelper(
                        binding.alesInPubsInTheCellarRecyclerview,
                        isExpanded,
                        rotateImage = true,
                        imageView = alesHeader.toggleImageView,
                        animationDuration = 400L,
                    )
            }
        }
    }

    override fun finishActivityWithError() {
        toast(NNSettingsString("AleFinderAlesInPubErrorMessage"))
        finishActivity()
    }

    override fun initRecyclers(
        alesInPubMatchingAdapter: AlesAdapter,
        alesInPubOtherAdapter: AlesAdapter,
    ) {
        setupRecycler(
            binding.alesInPubsRecyclerview,
            alesInPubMatchingAdapter,
        )
        // The "other ales" section is set up only when its adapter has items. If it is empty, its
        // recycler and header keep their layout state.
        if (alesInPubOtherAdapter.itemCount != 0) {
            setupRecycler(
                binding.alesInPubsOtherAlesRecyclerview,
                alesInPubOtherAdapter,
            )
            if (otherAlesHelper == null) {
                // This section always starts collapsed, and the header arrow rotates over 400 ms
                // when toggled.
                otherAlesHelper =
                    CollapsableHelper(
                        binding.alesInPubsOtherAlesRecyclerview,
                        false,
                        rotateImage = true,
                        imageView = binding.otherLayout.toggleImageView,
                        animationDuration = 400L,
                    )
            }
            binding.otherLayout.apply {
                root.setOnClickListener { otherAlesHelper?.toggle() }
                // This header never shows a subtitle.
                reusableCollapsableHeaderSubtitle.gone()
                show()
            }
        }
    }

    /**
     * Each list gets its own vertical linear layout manager and is made visible. The returned view
     * is not used by the callers here.
     */
    private fun setupRecycler(view: RecyclerView, adapter: AlesAdapter): RecyclerView {
        view.layoutManager = LinearLayoutManager(view.context)
        view.adapter = adapter
        view.show()
        return view
    }

    private fun updateComingSoonHeader(isExpanded: Boolean, bannerText: String) {
        binding.comingSoonHeaderLayout.apply {
            // The banner subtitle shows only when the section is collapsed and the banner text is
            // not blank, while the info message shows only when it is expanded. For example,
            // collapsed with a blank banner hides both.
            alesHeader.reusableCollapsableHeaderSubtitle.showIf { !isExpanded && !bannerText.isBlank() }
            infoMessage.showIf { isExpanded }
        }
    }

    override fun createPresenter(): AlesInPubPresenter = AlesInPubPresenter()

    companion object {
        // These extra keys must match the ones read in onCreate. The mode is passed as a
        // Serializable extra.
        fun createIntent(context: Context, mode: AleSearchType, pubId: Long, pubName: String): Intent =
            Intent(context, AlesInPubActivity::class.java)
                .putExtra("ALE_FINDER_MODE_EXTRA", mode)
                .putExtra("PUB_ID", pubId)
                .putExtra("PUB_NAME", pubName)
    }
}
