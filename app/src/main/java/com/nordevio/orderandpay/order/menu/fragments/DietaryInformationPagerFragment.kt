package com.nordevio.orderandpay.order.menu.fragments

import a0.v.p
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.nordevio.orderandpay.base.WSFragment
import mvp.BasePresenter
import shared.app.core.order.menu.screens.DietaryInformationPagerPresenter
import shared.app.core.order.menu.screens.DietaryInformationPagerView
import settings.NNSettingsString
import java.nio.charset.StandardCharsets

class DietaryInformationPagerFragment : WSFragment(), DietaryInformationPagerView {

    companion object {

        private const val HTML_EXTRA = "HTML_EXTRA"

        fun createInstance(html: String): DietaryInformationPagerFragment {
            val pagerFragment = DietaryInformationPagerFragment()
            val args = Bundle()
            args.putString(HTML_EXTRA, html)
            pagerFragment.arguments = args
            return pagerFragment
        }
    }

    override fun createPresenter(): BasePresenter = DietaryInformationPagerPresenter()

    /**
     * Built on first access in onCreateView, from the fragment's context, so it must not be used
     * before the fragment is attached.
     */
    private val webView: WebView by lazy {
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    private var html = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return webView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null && arguments?.getString(HTML_EXTRA) != null) {
            html = arguments?.getString(HTML_EXTRA).orEmpty()
            // Every {HTML} in the template is replaced; for example, "<body>{HTML}</body>" with
            // "<p>Gluten</p>" gives "<body><p>Gluten</p></body>".
            val fullHtml = NNSettingsString("DietaryInformationHTML").replace("{HTML}", html)
            webView.loadDataWithBaseURL("file:///android_res/", fullHtml, "text/html", StandardCharsets.UTF_8.name(), null)
        } else {
            // With no HTML argument, the configured error message goes to p.toast and the child
            // back stack is popped.
            p.toast(NNSettingsString("DietaryErrorMessage"))
            childFragmentManager.popBackStackImmediate()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
