/*
 * Hosts the framework's modular homescreen fragment in a bare activity against the stub server,
 * then checks which modules survive and what they render. Host supplies the adapter through
 * getHomescreenAdapter and swaps in the app's banner module for the "banners" type. The test
 * passes the layout and data URLs as fragment arguments and forces layout passes until the
 * asynchronous loads settle, then inspects the recycler's children. It then replaces the fragment
 * with one whose layout URL cannot be fetched and waits for the spinner to hide. The server is
 * stopped in finally, so a failed assertion does not leave it running.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.WebModuleView
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.banner.BannerPagerAdapter
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.homescreen.WSBannerModule
import lib.framework.core.homescreens.modular.HomescreenActivityInterface
import lib.mobile.framework.homescreens.modules.ActionHandler
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import settings.NNSettingsUrl

/** The framework's modular homescreen (nothing in the app opens it), hosted once with the stub server's layout. */
@RunWith(RobolectricTestRunner::class)
class ModularHomescreenTest {

    /**
     * Implements HomescreenActivityInterface so the fragment's adapter comes from this host; every
     * module type other than "banners" falls through to HomescreenAdapter's own createView.
     */
    class Host : FragmentActivity(), HomescreenActivityInterface {
        override fun getHomescreenAdapter(
            modules: List<HomescreenLayout.HomescreenModule>, actionHandler: ActionHandler, dataBaseUrl: String, moduleSpinner: Int, animationId: Int
        ) = object : HomescreenAdapter(modules, actionHandler, dataBaseUrl, moduleSpinner, animationId) {
            // The app's banner module takes the banners type, as an app's host would give it.
            override fun createView(context: Context, module: HomescreenLayout.HomescreenModule) =
                if (module.type == "banners") WSBannerModule(context, actionHandler, this, dataBaseUrl, moduleSpinner, animationId)
                else super.createView(context, module)
        }
    }

    @Test
    fun showsTheServedModulesAndDropsTheOneWhoseDataFails() {
        // Started first because the fragment's layout URL is built from server.url().
        val server = Screens.startServer()
        try {
            // setup() drives the activity through create, start and resume, so commitNow can
            // attach the fragment at once.
            val host = Robolectric.buildActivity(Host::class.java).setup().get()
            val fragment = ModularHomescreenFragment().apply {
                arguments = bundleOf(
                    "layoutUrl" to server.url() + "/orderapp/modularhomescreen/layout.json",
                    "dataBaseUrl" to NNSettingsUrl("HomeScreenBaseURL")
                )
            }
            // commitNow runs the transaction synchronously, so the fragment's views exist before
            // recyclerView is read.
            host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val recycler = fragment.recyclerView
            // Each poll forces a measure and layout at 1080x20000 so the tall recycler binds every
            // module, not just those in a phone-sized viewport. The wait ends only when module 4
            // is gone from the adapter and the instagram title has been bound.
            Screens.waitFor {
                recycler.measure(1080, 20000)
                recycler.layout(0, 0, 1080, 20000)
                fragment.homescreenAdapter?.modules?.none { it.id == 4 } == true &&
                    host.findViewById<TextView>(R.id.instagram_title)?.text == "From our pubs"
            }
            // The spring offers image has no data on the server: it drops out, the others stay.
            assertEquals(listOf("banners", "spacing", "image", "instagram", "webview"), fragment.homescreenAdapter.modules.map { it.type })
            // Collected after the forced layout; with the 20000-pixel height every kept module is
            // expected to be attached as a child.
            val views = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            val banner = views.filterIsInstance<WSBannerModule>().single().viewPager
            // Two banners are expected from the stub data, read from the adapter's actualCount.
            assertEquals(2, (banner.adapter as BannerPagerAdapter).actualCount)
            // Robolectric's WebView shadow records the last URL loaded, here the server's terms
            // page.
            assertEquals(server.url() + "/orderapp/terms.html", shadowOf(views.filterIsInstance<WebModuleView>().single().webView).lastLoadedUrl)

            // A layout that can't be fetched takes the spinner away.
            val failed = ModularHomescreenFragment().apply { arguments = bundleOf("layoutUrl" to server.url() + "/orderapp/modularhomescreen/none.json") }
            // replace removes the first fragment, so only the failing one's views are left in the
            // content frame.
            host.supportFragmentManager.beginTransaction().replace(android.R.id.content, failed).commitNow()
            Screens.waitFor { failed.spinnerContainer.visibility == View.GONE }
        } finally {
            // Runs on success or failure, so the next test can start its own server.
            Screens.stop(server)
        }
    }
}
