/*
 * Shows a product's dietary information in a dialog whose tabs each hold a pager page of HTML. The
 * factory stores the product id in the arguments. DialogFragment calls onCreateDialog before
 * onCreateView, so the presenter is attached before onViewCreated passes the id to presenter.init.
 * The public view methods reach views only through the nullable binding, which exists from
 * onViewCreated until onDestroyView. setPagerAdapter wires a TabPagerAdapter that builds one
 * DietaryInformationPagerFragment per tab, and the mediator titles the tabs from the same tab
 * list.
 */
package com.nordevio.orderandpay.order.dietaryinfo

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.dietaryinfo.model.DietaryInformation
import utils.ViewUtils
import extensions.show
import extensions.toast
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.DietaryInformationBinding
import shared.app.core.order.menu.screens.DietaryInformationPresenter

internal class DietaryInformationDialogFragment : DialogFragment() {

    companion object DialogFactory {

        fun createInstance(productId: String): DietaryInformationDialogFragment {
            val dietaryInformationDialogFragment = DietaryInformationDialogFragment()
            dietaryInformationDialogFragment.arguments = Bundle().apply {
                // The key must match the one read in onViewCreated; without it the dialog shows an
                // error toast and pops the back stack.
                putString("PRODUCT_ID_EXTRA", productId)
            }
            return dietaryInformationDialogFragment
        }
    }

    private val presenter: DietaryInformationPresenter by lazy { DietaryInformationPresenter() }

    /**
     * Stays empty until onViewCreated reads it from the arguments.
     */
    private var productId: String = ""
    /**
     * Null outside the view lifecycle, so every view method below uses safe calls and does nothing
     * at those times.
     */
    private var binding: DietaryInformationBinding? = null

    //region Lifecycle
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_dietary_information, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binds to the view already inflated in onCreateView rather than inflating a second
        // layout.
        binding = DietaryInformationBinding.bind(view)

        binding?.toolbarInclude?.backButton?.let { backButton ->
            backButton.show()
            backButton.setOnClickListener {
                dismiss()
            }
        }

        // When the id is missing, the presenter is never initialized; the DietaryErrorMessage
        // toast is shown and the parent fragment manager is popped instead.
        arguments?.getString("PRODUCT_ID_EXTRA")?.let { extraProductId ->
            productId = extraProductId
            presenter.init(productId)
        } ?: run {
            toast(NNSettingsString("DietaryErrorMessage"))
            parentFragmentManager.popBackStackImmediate()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        presenter.onAttach(this)

        return super.onCreateDialog(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        binding = null
    }
    //endregion

    //region View
    fun setToolbarTitle(title: String) {
        binding?.toolbarInclude?.titleView?.let {
            ViewUtils.showIfNotBlank(it, title)
        }
    }

    /**
     * tabNames only sets how many custom tab views are added; the text on each tab comes from
     * dietaryInformation.tabs by position.
     */
    fun setPagerAdapter(dietaryInformation: DietaryInformation, tabNames: List<String>) {
        binding?.pager?.adapter = TabPagerAdapter(dietaryInformation)

        binding?.tabsInclude?.root?.let { tabLayout ->
            tabLayout.apply {
                repeat(tabNames.size) {
                    addTab(
                        newTab().setCustomView(
                            View.inflate(tabLayout.context, R.layout.reusable_partial_tab_layout, null)
                        )
                    )
                }
                tabMode = TabLayout.MODE_FIXED
                tabGravity = TabLayout.GRAVITY_FILL
                show()
            }
            // The mediator links tab and page positions, which run from 0 to tabs.count() - 1
            // because that is the adapter's item count, so tabs[position] stays in range.
            binding?.pager?.let { pager ->
                TabLayoutMediator(tabLayout, pager) { tab, position ->
                    tab.text = dietaryInformation.tabs[position].tabTitle
                }.attach()
            }
        }
    }

    /**
     * Starts the animation and makes the loader visible; hideLoader reverses both steps and sets
     * the loader to gone.
     */
    fun showLoader() {
        binding?.loaderInclude?.animationView?.playAnimation()
        binding?.loaderInclude?.let { loaderInclude -> ViewUtils.show(loaderInclude) }
    }

    fun hideLoader() {
        binding?.loaderInclude?.animationView?.cancelAnimation()
        binding?.loaderInclude?.let { loaderInclude -> ViewUtils.gone(loaderInclude) }
    }

    /**
     * Hosted by the dialog fragment, so the pages live in its child fragment manager.
     */
    inner class TabPagerAdapter(private val dietaryInformation: DietaryInformation) :
        FragmentStateAdapter(this@DietaryInformationDialogFragment) {

        override fun getItemCount(): Int {
            return dietaryInformation.tabs.count()
        }

        /**
         * Each page receives only its own tab's HTML, passed through the pager fragment's
         * arguments.
         */
        override fun createFragment(position: Int): DietaryInformationPagerFragment {
            return DietaryInformationPagerFragment.createInstance(
                dietaryInformation.tabs[position].tabHTML
            )
        }
    }
}
//endregion
