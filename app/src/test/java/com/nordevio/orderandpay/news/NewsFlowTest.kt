/*
 * Walks from launch through the finder to the homescreen, taps the news module's see-all link into
 * the editions list and opens one edition. It then checks the downloaded PDF against the pager.
 * The find helper searches a view tree depth-first for a TextView whose text equals the given
 * string exactly. ShadowPdfRenderer stands in for PdfRenderer so that the viewer can count pages.
 * The stub server is started and stopped inside the test, in try and finally.
 */
package com.nordevio.orderandpay.news

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.Screens
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.homescreen.HomescreenActivity
import com.nordevio.orderandpay.news.newslanding.NewsLandingActivity
import org.apache.pdfbox.Loader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import preferences.PreferenceStore
import java.io.File

/** The homescreen's news "see all" lists the served editions; an edition opens as its PDF. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
class NewsFlowTest {

    /**
     * The view itself is checked before its children, and children in order, so the first match
     * wins; partial text never matches.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun theNewsListOpensAnEditionAsTheServedPdf() {
        val server = Screens.startServer()
        try {
            // With the first run and onboarding both done, the launch passes through the finder to
            // the homescreen.
            PreferenceStore.putBoolean("firstRun", false)
            PreferenceStore.putBoolean("onboardingComplete", true)
            val start = Screens.launch()
            Screens.next(start, FinderActivity::class.java)
            val home = Screens.next(start, HomescreenActivity::class.java)
            val modules = home.findViewById<RecyclerView>(R.id.homescreen_recycler)
            var seeAll: View? = null
            Screens.waitFor {
                // The recycler only binds the rows it has laid out. A tall explicit measure and
                // layout make it bind far enough down to reach the see-all row, and this is
                // repeated on each poll as the modules arrive.
                modules.measure(1080, 20000)
                modules.layout(0, 0, 1080, 20000)
                find(modules, "See all news")?.also { seeAll = it } != null
            }
            seeAll!!.performClick()

            val landing = Screens.next(home, NewsLandingActivity::class.java)
            val editions = landing.findViewById<RecyclerView>(R.id.editions_recycler_view)
            Screens.waitFor { Screens.texts(landing).containsAll(listOf("2026", "Summer 2026", "Spring 2026", "2025", "Winter 2025")) }
            // The edition title is a child of the clickable cell, so the click goes to its parent.
            find(editions, "Spring 2026")!!.let { it.parent as View }.performClick()

            val edition = Screens.next(landing, NewsActivity::class.java)
            // The served PDF downloads into the cache; its pages are the pager's (Robolectric draws none of them).
            Screens.waitFor { Screens.texts(edition).contains("Page 1 of 2") }
            // The pager's fileName is the local path of the download, which keeps the served
            // file's name.
            val pdf = File(edition.remotePDFViewPager.fileName)
            assertEquals("spring-2026.pdf", pdf.name)
            // PDFBox reads the same file the shadow read, so the file and the pager must both
            // count two pages.
            Loader.loadPDF(pdf).use { assertEquals(2, it.numberOfPages) }
            assertEquals(2, edition.remotePDFViewPager.adapter!!.count)
        } finally {
            Screens.stop(server)
        }
    }
}
