/*
 * Lists a given set of products under a caller-supplied title. createInstance packs the title and
 * product ids into the intent. onCreate reads both extras back, sets the toolbar title and hands
 * the ids to the presenter. setAllergens and setRecyclerView are the view callbacks that fill the
 * allergens row and the product list. When AppSession has a selected pub, a pub header, search
 * entry and change-pub button are also wired up.
 */
package com.nordevio.orderandpay.homescreen.plp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.order.menu.model.Allergens
import com.nordevio.orderandpay.order.menu.model.Product
import dc.HomescreenProductListPresenter
import dc.HomescreenProductListView
import extensions.PromotionalRowHelper
import extensions.show
import extensions.viewBinding
import extensions.show
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.ActivityHomescreenProductListBinding
import xc.ProductListAdapter
import session.AppSession

class HomescreenProductListActivity : WSActivity<HomescreenProductListView, HomescreenProductListPresenter>(),
    HomescreenProductListView {

    companion object {
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_PRODUCT_IDS = "EXTRA_PRODUCT_IDS"

        fun createInstance(context: Context, title: String, productIds: LongArray): Intent {
            return Intent(context, HomescreenProductListActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PRODUCT_IDS, productIds)
        }
    }

    override val requiresPubManager = true

    private val binding by viewBinding(ActivityHomescreenProductListBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // All pub-related setup, including the search mode and the change-pub button, is skipped
        // when no pub is selected.
        AppSession.selectedPub?.also { pub ->
            binding.homescreenProductListPubHeader.apply {
                pubName.text = pub.title
            }
            binding.homescreenProductListSearch.searchField.apply {
                hint = NNSettingsString("OrderMenuTextFieldPlaceholderText")
            }
            searchMode = WSActivity.SearchMode.MENUS

            binding.homescreenProductListSearch.root.setOnClickListener { goToSearch() }
            // The venue id is appended to the action, e.g. venueId 42 gives
            // "GOTO_VENUE_DETAILS::42".
            binding.homescreenProductListPubHeader.root.setOnClickListener { performAction("GOTO_VENUE_DETAILS::${pub.venueId}") }
            binding.homescreenProductListChangePub.apply {
                text = NNSettingsString("MenuChangeVenueButtonText")
                show()
                setOnClickListener { performAction("GOTO_PUB_SELECTION") }
            }
        }

        setToolbarTitle(intent?.getStringExtra(EXTRA_TITLE).orEmpty())

        // A missing extra becomes an empty list, so the presenter is still asked to fetch.
        presenter.fetchProducts(intent?.getLongArrayExtra(EXTRA_PRODUCT_IDS)?.toList().orEmpty())
    }

    override fun setAllergens(promotion: Allergens) {
        binding.homescreenProductListAllergensText.apply {
            PromotionalRowHelper.setupPromotionalRow(this, promotion)
            show()
        }
    }

    override fun setRecyclerView(products: List<Product>) {
        // Each call builds a fresh adapter that replaces the previous one.
        val adapter = ProductListAdapter(products, true, presenter)
        binding.homescreenProductListRecyclerView.adapter = adapter
        adapter.updateItemsInRecyclerview(null)
    }

    override fun createPresenter() = HomescreenProductListPresenter()
}
