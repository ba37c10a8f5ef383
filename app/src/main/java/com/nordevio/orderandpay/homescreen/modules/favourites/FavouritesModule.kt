/*
 * Shows the user's favourite products as a horizontal list on the home screen, or an empty-state
 * panel with a button when there are none. Nothing is fetched: retrieveData passes an empty
 * ModuleData to bindData, which reads FavouritesStore and returns false unless a pub is selected
 * and it has a menu. The adapter is built once with the action callback, the hosting context and a
 * product limit from settings, and it is refreshed on each bind that finds favourites.
 */
package com.nordevio.orderandpay.homescreen.modules.favourites

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.nordevio.orderandpay.R
import moduledata.ModuleData
import helpers.DrawableSpan
import ui.SpanBuilder
import extensions.gone
import extensions.show
import extensions.gone
import extensions.show
import com.nordevio.orderandpay.databinding.FavouritesModuleBinding
import tb.FavouritesManager as FavouritesStore
import helpers.FavouritesAdapterHost
import adapters.FavouritesAdapter
import session.AppSession
import settings.NNSettingsInt
import settings.NNSettingsString
import extensions.layoutInflater

@SuppressLint("ViewConstructor")
class FavouritesModule(
    context: Context,
    dataBaseUrl: String,
    actionCallback: (String) -> Unit
) : BaseModule<ModuleData>(context, dataBaseUrl, actionCallback) {

    private val favouritesModuleBinding by lazy { FavouritesModuleBinding.inflate(layoutInflater()) }
    /**
     * The context must implement FavouritesAdapterHost, or the cast throws ClassCastException
     * during construction. The product limit is read once here, not on each bind.
     */
    private val favouritesAdapter = FavouritesAdapter(
        actionCallback,
        context as FavouritesAdapterHost,
        NNSettingsInt(NN_SETTINGS_FAVOURITES_PRODUCT_LIMIT)
    )

    /**
     * Runs after both property initialisers above, so favouritesAdapter already exists when it is
     * attached to the RecyclerView.
     */
    init {
        setLayout(favouritesModuleBinding.root)
        favouritesModuleBinding.homescreenFavouritesRecyclerview.apply {
            // Horizontal and not reversed, so the first favourite sits at the start edge.
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = favouritesAdapter
        }

        wrapContentHeight = true
    }

    override fun retrieveData() = onResponse(ModuleData())

    override fun bindData(moduleData: ModuleData): Boolean {
        // Without a selected pub or a menu, the module sets nothing up and reports false.
        if (AppSession.selectedPub == null || !AppSession.hasMenu())
            return false


        favouritesModuleBinding.homescreenFavouritesHeader.apply {
            homescreenModuleTitle.text = NNSettingsString(TITLE_KEY)
            homescreenModuleViewAll.text = NNSettingsString(VIEW_ALL_KEY)
            // The two taps reach onAction as TYPE_VIEW_ALL (0) for the header link and
            // TYPE_EMPTY_NAV (1) for the empty-state button.
            homescreenModuleViewAll.setOnClickListener { onAction(TYPE_VIEW_ALL) }
        }

        // Each branch sets the visibility of both the list and the empty layout, so a later bind
        // that takes the other branch leaves no stale view showing.
        if (FavouritesStore.favourites.isEmpty()) {
            favouritesModuleBinding.homescreenFavouritesRecyclerview.gone()

            favouritesModuleBinding.homescreenFavouritesEmptyLayout.apply {
                favouritesEmptyTitle.text = NNSettingsString(NO_FAV_TITLE_KEY)
                favouritesEmptyButtonText.text = NNSettingsString(NO_FAV_BUTTON_KEY)
                favouritesEmptyButton.setOnClickListener { onAction(TYPE_EMPTY_NAV) }

                // The description setting is passed to SpanBuilder with the {ICON} token, a single
                // space and a DrawableSpan of the inactive favourites icon, and the result is
                // written into favouritesEmptyDescription.
                SpanBuilder
                    .from(NNSettingsString(NO_FAV_DESC_KEY))
                    .with("{ICON}", " ")
                    .span(DrawableSpan(root.context , R.drawable.icn_menu_favourites_inactive))
                    .into(favouritesEmptyDescription)
                this.show()
            }
        } else {
            favouritesModuleBinding.homescreenFavouritesRecyclerview.show()
            favouritesModuleBinding.homescreenFavouritesEmptyLayout.gone()

            // The adapter reloads its list before the scroll, so scrollToPosition(0) returns to
            // the first item even if the list was scrolled after an earlier bind.
            favouritesAdapter.updateFavouritesList()
            favouritesModuleBinding.homescreenFavouritesRecyclerview.scrollToPosition(0)
        }

        return true
    }

    companion object {
        const val defaultPosition = 0

        private const val TYPE_VIEW_ALL = 0
        private const val TYPE_EMPTY_NAV = 1

        private const val NN_SETTINGS_FAVOURITES_PRODUCT_LIMIT = "HomeScreenMyFavouritesModuleProductLimit"

        private const val TITLE_KEY = "HomeScreenMyFavouritesModuleHeadingText"
        private const val VIEW_ALL_KEY = "HomeScreenMyFavouritesModuleHeadingViewAll"

        private const val NO_FAV_TITLE_KEY = "HomeScreenMyFavouritesModuleNoFavouritesHeadingText"
        private const val NO_FAV_DESC_KEY = "HomeScreenMyFavouritesModuleNoFavouritesDescriptionText"
        private const val NO_FAV_BUTTON_KEY = "HomeScreenMyFavouritesModuleNoFavouritesGoToButtonText"
    }
}
