/*
 * Shows the symbol explanation list in a WSFragment, with SymbolExplanationPresenter supplying the
 * models. Once the view exists, onViewCreated asks the presenter to initialise. Through the
 * SymbolExplanationView contract, setUpRecycler then puts the given models into the list.
 * Localized view settings are read once when the fragment is built. They decide which toolbar
 * items are visible and are also handed to the host activity.
 */
package com.nordevio.orderandpay.more.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSFragment
import com.nordevio.orderandpay.base.model.ViewSettings

import presenter.SymbolExplanationPresenter
import presenter.SymbolExplanationView

import settings.LocalizedStrings

import com.nordevio.orderandpay.databinding.FragmentSymbolExplanationBinding

class SymbolExplanationFragment : WSFragment<FragmentSymbolExplanationBinding, SymbolExplanationView, SymbolExplanationPresenter>(), SymbolExplanationView {

    /**
     * Can be null, and every use below allows for that.
     */
    private val viewSettings = LocalizedStrings.`object`("SymbolExplanationFragmentViewSettings", "", ViewSettings::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the fragment's onPrepareOptionsMenu is never called.
        setHasOptionsMenu(true)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Null settings or a missing key hide the item, and findItem returning null skips it.
        menu.findItem(R.id.action_bag)?.isVisible = viewSettings?.menuItems?.get("basket") ?: false
        menu.findItem(R.id.action_filter)?.isVisible = viewSettings?.menuItems?.get("filter") ?: false
        menu.findItem(R.id.action_search)?.isVisible = viewSettings?.menuItems?.get("search") ?: false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here rather than in onCreate because setUpRecycler writes into binding.list,
        // which needs the inflated view.
        presenter.initSymbolExplanation()
        wsActivity?.handleFragmentViewSettings(viewSettings)
    }

    override fun setUpRecycler(list: List<SymbolExplanationAdapter.SymbolViewModelInterface>) {
        // Each call installs a new adapter, replacing the previous list.
        binding.list.adapter = SymbolExplanationAdapter(list)
    }

    /**
     * attachToParent is false because the fragment framework adds the returned root itself.
     */
    override fun createViewBinding(layoutInflater: LayoutInflater, container: ViewGroup?): FragmentSymbolExplanationBinding {
        return FragmentSymbolExplanationBinding.inflate(layoutInflater, container, false)
    }

    override fun createPresenter() = SymbolExplanationPresenter()
}
