/*
 * Shows a horizontal carousel of featured products on the home screen. retrieveData fetches
 * FeaturedProducts from dataUrl, with the module itself as both the success and the error
 * listener. bindData filters the items, records their numeric ids in AppSession, fills the header
 * texts and hands the list to FeaturedProductsAdapter. The recycler and adapter are wired once in
 * init, before any data arrives.
 */
package com.nordevio.orderandpay.homescreen.modules.featuredproducts

import android.annotation.SuppressLint
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.cyrolor.framework.nnhomescreens.modules.BaseModule
import com.nordevio.orderandpay.homescreen.model.FeaturedProducts
import content.ContentUtils
import content.ProductActions
import com.nordevio.orderandpay.databinding.FeaturedProductsBinding
import extensions.layoutInflater
import extensions.orZero
import featuredlist.FeaturedProductsAdapter
import requests.RequestBuilder
import session.AppSession
import settings.NNSettingsString

@SuppressLint("ViewConstructor")
class FeaturedProductsModule(
    context: Context,
    dataBaseUrl: String,
    actionCallback: (String) -> Unit
) : BaseModule<FeaturedProducts>(
    context,
    dataBaseUrl,
    actionCallback
) {

    companion object {
        const val defaultIndex = 0
    }

    private val binding by lazy { FeaturedProductsBinding.inflate(layoutInflater()) }

    /**
     * The cast throws ClassCastException if the hosting context does not implement ProductActions,
     * so constructing the module fails outright.
     */
    private val adapter = FeaturedProductsAdapter(actionCallback, context as ProductActions)

    init {
        setLayout(binding.root)
        with(binding.featuredProductsRecycler) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // The label is needed because inside with(recycler) a bare adapter names the
            // RecyclerView's own property, which would be assigned to itself.
            adapter = this@FeaturedProductsModule.adapter
        }
        wrapContentHeight = true
    }

    override fun retrieveData() {
        // The cache window is the module's reloadTimeMillis, passed through orZero because module
        // may be null.
        RequestBuilder.init(FeaturedProducts::class.java)
            .url(dataUrl)
            .listener(this)
            .errorListener(this)
            .cache(module?.reloadTimeMillis.orZero())
            .go()
    }

    override fun bindData(moduleData: FeaturedProducts): Boolean {
        // Keeps only products that resolve to a menu product, carrying that product's display price
        val products = ContentUtils.filterContent(moduleData.products) { it.productId.toLongOrNull() }
            .mapNotNull { featuredProduct ->
                featuredProduct.toProduct()?.let {
                    featuredProduct.copy(price = it.displayPrice)
                }
            }
        // This runs before the empty check, so when every item is dropped the session ids become
        // an empty list instead of keeping the previous ones.
        AppSession.featuredProductIds = products.mapNotNull { it.productId.toLongOrNull() }
        // Returning false skips the header and the adapter, so both keep whatever they last
        // showed.
        if (products.isEmpty()) return false
        with(binding.moduleHeader) {
            moduleHeaderTitle.text = NNSettingsString("HomescreenFeaturedProductsModuleTitle")
            with(moduleHeaderViewAll) {
                text = NNSettingsString("HomescreenFeaturedProductsModuleViewAll")
                setOnClickListener {
                    onAction(defaultIndex)
                }
            }
        }
        adapter.updateFeaturedProductList(products)
        return true
    }
}
