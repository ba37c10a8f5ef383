/*
 * Renders one tab's HTML in a WebView added to the page's layout. The HTML arrives through
 * arguments set by createInstance. In onViewCreated it is inserted into the DietaryInformationHTML
 * settings template and loaded. WSFragment builds the page's binding and presenter through
 * createViewBinding and createPresenter.
 */
package com.nordevio.orderandpay.order.dietaryinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.nordevio.orderandpay.base.WSFragment
import mvp.ActivityView
import java.nio.charset.StandardCharsets
import extensions.toast
import settings.NNSettingsString
import com.nordevio.orderandpay.databinding.DietaryInformationBinding
import shared.app.core.order.menu.screens.DietaryInformationPagerPresenter

internal class DietaryInformationPagerFragment :
    WSFragment<DietaryInformationBinding, ActivityView, DietaryInformationPagerPresenter>() {

    companion object PagerFactory {

        fun createInstance(html: String): DietaryInformationPagerFragment {
            val dietaryInformationPagerFragment = DietaryInformationPagerFragment()
            dietaryInformationPagerFragment.arguments = Bundle().apply {
                // Read back in onViewCreated under the same key.
                putString("HTML_EXTRA", html)
            }
            return dietaryInformationPagerFragment
        }
    }

    //region Instance Properties
    private val webView: WebView? by lazy {
        // Created on first access and null if the fragment has no context at that moment, in which
        // case nothing is added or loaded.
        context?.let {
            WebView(it).apply {
                layoutParams =
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }
    private var html: String = ""
    //endregion

    //region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without HTML, the page shows an error toast, pops the child fragment manager and returns
        // before building anything.
        arguments?.getString("HTML_EXTRA")?.let { html ->
            this.html = html
        } ?: run {
            toast(NNSettingsString("DietaryErrorMessage"))
            childFragmentManager.popBackStackImmediate()
            return
        }

        // Replaces every {HTML} placeholder; for example, the template <div>{HTML}</div> with
        // <p>Nuts</p> gives <div><p>Nuts</p></div>.
        val dietaryInformationHTML = NNSettingsString("DietaryInformationHTML").replace(
            "{HTML}",
            html
        )

        // The page shows the WebView below the layout's own views.
        webView?.let { (view as ViewGroup).addView(it) }

        // The base URL makes relative links in the HTML resolve against app resources; the content
        // is read as UTF-8 and no history URL is set.
        webView?.loadDataWithBaseURL(
            "file:///android_res/",
            dietaryInformationHTML,
            "text/html",
            StandardCharsets.UTF_8.name(),
            null
        )
    }
    //endregion

    //region WSFragment
    override fun createPresenter(): DietaryInformationPagerPresenter {
        return DietaryInformationPagerPresenter()
    }

    override fun createViewBinding(
        layoutInflater: LayoutInflater,
        container: ViewGroup?
    ): DietaryInformationBinding {
        // Reuses the dialog's binding type for the page layout.
        return DietaryInformationBinding.inflate(layoutInflater, container, false)
    }
    //endregion
}
