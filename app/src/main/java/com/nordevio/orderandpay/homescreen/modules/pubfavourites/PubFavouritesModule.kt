/*
 * Shows a pub's favourite products as a horizontal list on the home screen. The constructor
 * inflates the layout and attaches a horizontal layout manager and a single adapter. retrieveData
 * requests PubFavourites data, with this module as both listener and error listener. bindData then
 * keeps only products found on the menu, publishes their IDs to AppSession, and fills the header,
 * the list and the view-all link.
 */
package com.nordevio.orderandpay.homescreen.modules.pubfavourites

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.nordevio.orderandpay.homescreen.model.PubFavourites
import utils.getMenuProduct
import extensions.gone
import extensions.layoutInflater
import extensions.orZero
import settings.NNSettingsInt
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.FavouritesModuleBinding
import content.ContentUtils
import helpers.FavouritesAdapterHost as FavouritesActionListener
import adapters.FavouritesAdapter
import requests.RequestBuilder
import session.AppSession

@SuppressLint("ViewConstructor")
class PubFavouritesModule(
    context: Context,
    dataBaseUrl: String,
    actionCallback: (String) -> Unit
) : BaseModule<PubFavourites>(context, dataBaseUrl, actionCallback) {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    private val favouritesModuleBinding by lazy { FavouritesModuleBinding.inflate(layoutInflater()) }

    /**
     * The context is cast to the adapter's host type when the module is constructed. A context
     * that does not implement it throws ClassCastException before init runs.
     */
    private val adapter =
        FavouritesAdapter(
            onItemClicked = actionCallback,
            favouritesActionListener = context as FavouritesActionListener,
            productLimit = NNSettingsInt("HomeScreenPubFavouritesModuleProductLimit"),
            type = FavouritesAdapter.Type.PUB_FAVOURITES
        )

    init {
        setLayout(favouritesModuleBinding.root)

        favouritesModuleBinding.homescreenFavouritesRecyclerview.apply {
            // The module's context is named explicitly because, inside apply, the plain name would
            // resolve to the RecyclerView's own context.
            layoutManager = LinearLayoutManager(this@PubFavouritesModule.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@PubFavouritesModule.adapter
        }

        wrapContentHeight = true
    }

    override fun retrieveData() {
        RequestBuilder.init(PubFavourites::class.java)
            .url(dataUrl)
            .listener(this)
            .errorListener(this)
            .cache(module?.reloadTimeMillis.orZero())
            .go()
    }

    override fun bindData(moduleData: PubFavourites): Boolean {
        // Products missing from the filtered content or not found on the menu are dropped, so the
        // list holds only items that can be shown.
        val menuProducts = ContentUtils.filterContent(moduleData.products) { entry ->
            entry.productId
        }.mapNotNull { pubFavProduct ->
            getMenuProduct(pubFavProduct.productId)
        }

        // This runs before the empty check, so the session also receives an empty ID list when
        // nothing matched.
        AppSession.setPubFavouriteProductIds(menuProducts.map { it.productId })

        // When no product survives, the header, list and view-all link are left unset.
        if (menuProducts.isEmpty()) return false

        favouritesModuleBinding.homescreenFavouritesHeader.homescreenModuleTitle.text =
            NNSettingsString("HomeScreenPubFavouritesModuleHeadingText")
        // The empty-state layout is hidden only on this path, where at least one menu product
        // survived filtering.
        favouritesModuleBinding.homescreenFavouritesEmptyLayout.gone()
        adapter.updatePubFavouritesList(menuProducts)

        favouritesModuleBinding.homescreenFavouritesHeader.homescreenModuleViewAll.apply {
            text = NNSettingsString("HomeScreenPubFavouritesModuleHeadingViewAll")
            setOnClickListener { onAction(DEFAULT_FLAG) }
        }

        // True tells the caller the module has content to show, the counterpart of the false
        // return for an empty list.
        return true
    }
}
