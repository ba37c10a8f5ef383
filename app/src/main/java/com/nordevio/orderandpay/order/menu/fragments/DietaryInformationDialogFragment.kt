/*
 * Shows a product's dietary information in a dialog. The product id travels in the arguments
 * bundle built by createInstance, and once the view exists a request keyed "DietaryInformation" is
 * sent with that id filled into its {PRODUCT_ID} placeholder. A Lottie spinner plays while the
 * request runs, and hideLoader stops and hides it again. Success and error results reach the
 * presenter through handler and listener adapters, and the presenter reaches back to this fragment
 * through its view property, which onCreateDialog sets before onViewCreated starts the request.
 */
package com.nordevio.orderandpay.order.menu.fragments

import androidx.fragment.app.FragmentPagerAdapter
import a0.v.p
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.DietaryInformation
import com.nordevio.orderandpay.databinding.DietaryInformationBinding
import app.order.core.network.ApiRequest
import shared.app.core.order.menu.screens.DietaryInformationErrorHandler
import shared.app.core.order.menu.screens.DietaryInformationErrorListenerAdapter
import shared.app.core.order.menu.screens.DietaryInformationPresenter
import shared.app.core.order.menu.screens.DietaryInformationSuccessHandler
import shared.app.core.order.menu.screens.DietaryInformationSuccessListenerAdapter
import shared.app.core.order.menu.screens.DietaryInformationView
import settings.NNSettingsString
import extensions.gone
import extensions.show

class DietaryInformationDialogFragment : DialogFragment(), DietaryInformationView {

    companion object {

        private const val PRODUCT_ID_EXTRA = "PRODUCT_ID_EXTRA"

        /**
         * Stores the id under PRODUCT_ID_EXTRA in the arguments so that onViewCreated can read it
         * back.
         */
        fun createInstance(productId: String): DietaryInformationDialogFragment {
            val dialogFragment = DietaryInformationDialogFragment()
            val args = Bundle()
            args.putString(PRODUCT_ID_EXTRA, productId)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: DietaryInformationBinding

    /**
     * Created on first access, which is in onCreateDialog, and kept for the life of this fragment
     * instance.
     */
    private val presenter: DietaryInformationPresenter by lazy {
        DietaryInformationPresenter()
    }

    /**
     * Stays empty until onViewCreated copies the id from the arguments.
     */
    private var productId = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A DialogFragment builds its dialog before onCreateView, so the view link is in place
        // when onViewCreated shows the spinner through presenter.view.
        presenter.view = this
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DietaryInformationBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The back icon in the toolbar is made visible, and tapping it dismisses with state loss
        // allowed, so the tap still works after the state has been saved.
        requireView().findViewById<View>(R.id.dietary_toolbar).apply {
            findViewById<ImageView>(R.id.toolbar_back_icon).apply {
                show()
                setOnClickListener {
                    dismissAllowingStateLoss()
                }
            }
        }

        // The branch needs only a non-null id; an empty string passes and is still sent.
        if (arguments != null && arguments?.getString(PRODUCT_ID_EXTRA) != null) {
            productId = arguments?.getString(PRODUCT_ID_EXTRA).orEmpty()
            val dietaryPresenter = presenter
            // Show the loading spinner on the presenter's view while the request runs
            dietaryPresenter.view?.let { dietaryView ->
                dietaryView.view?.findViewById<View>(R.id.dietary_spinner)?.apply {
                    findViewById<LottieAnimationView>(R.id.spinner_animation_view)?.apply {
                        playAnimation()
                    }
                }
                // The spinner container is made visible after its animation has been started.
                dietaryView.view?.findViewById<View>(R.id.dietary_spinner)?.show()
            }
            val successHandler = DietaryInformationSuccessHandler(dietaryPresenter)
            val errorHandler = DietaryInformationErrorHandler(dietaryPresenter)
            // The request is built with the DietaryInformation class, the same model whose tabs
            // the pager adapter below reads.
            val request = ApiRequest(DietaryInformation::class.java)
            request.apiKey("DietaryInformation")
            // For example, the id "42" is stored as the value for the {PRODUCT_ID} key.
            request.placeholders["{PRODUCT_ID}"] = productId
            request.listener = DietaryInformationSuccessListenerAdapter(successHandler)
            request.errorListener(DietaryInformationErrorListenerAdapter(errorHandler))
            // go is called last, after both listeners are attached, so that each result has a
            // handler.
            request.go()
        } else {
            // With no id, the configured error message goes to p.toast and the back stack is
            // popped; if fragmentManager is null, the pop is skipped.
            p.toast(NNSettingsString("DietaryErrorMessage"))
            fragmentManager?.popBackStackImmediate()
        }
    }

    /**
     * Cancels the animation and then hides the container; if the view is already gone, both steps
     * do nothing.
     */
    override fun hideLoader() {
        view?.findViewById<View>(R.id.dietary_spinner)?.apply {
            findViewById<LottieAnimationView>(R.id.spinner_animation_view)?.apply {
                cancelAnimation()
            }
        }
        view?.findViewById<View>(R.id.dietary_spinner)?.gone()
    }

    /**
     * Builds one page per tab: getCount is the tab list size, each page is a pager fragment for
     * that tab's HTML, and the page title is the tab's title.
     */
    inner class DietaryInformationPagerAdapter(val dietaryInformation: DietaryInformation) : FragmentPagerAdapter(childFragmentManager) {

        override fun getCount(): Int {
            return dietaryInformation.tabs.size
        }

        override fun getItem(position: Int): Fragment {
            return DietaryInformationPagerFragment.createInstance(dietaryInformation.tabs[position].tabHTML)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return dietaryInformation.tabs[position].tabTitle
        }
    }
}
