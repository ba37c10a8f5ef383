/*
 * Shows a remote PDF, whose URL comes from the launching intent, in a swipeable pager with a page
 * counter that hides itself. onCreate shows a loader and adds a RemotePDFViewPager that is given
 * this activity as its download listener. When the download succeeds, onSuccess builds the
 * PdfPagerAdapter, attaches it and hides the loader; on failure the activity logs the error, shows
 * a toast and finishes. Each page selection refreshes the counter and restarts its hide timer.
 * onDestroy deletes the file in cacheDir named from the URL and closes the adapter.
 */
package com.nordevio.orderandpay.news

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityNewsBinding
import extensions.show
import extensions.toast
import fileutils.UrlUtils
import logging.CrashLogger
import mvp.ActivityView
import mvp.BasePresenter
import pdfadapter.PdfPagerAdapter
import pdfdownload.PdfDownloadView
import settings.SettingsStrings
import extensions.viewBinding
import java.io.File

class NewsActivity : WSActivity<ActivityView, BasePresenter<ActivityView>>(), PdfDownloadView.DownloadListener {

    /**
     * Read lazily on first use in onCreate; a missing extra gives an empty string instead of null.
     */
    private val newsUrl by lazy { intent.getStringExtra("GOTO_WS_NEWS") ?: "" }
    /**
     * Assigned in onCreate; onSuccess and updatePageCounter assume that has already happened.
     */
    lateinit var remotePDFViewPager: RemotePDFViewPager
    /**
     * Stays null until a download succeeds, so onDestroy skips close when none did.
     */
    private var pdfAdapter: PdfPagerAdapter? = null

    private val binding by viewBinding(ActivityNewsBinding::inflate)

    // Shared so that a new page selection cancels the pending hide of the counter
    private val pageCounterHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        showLoader()

        remotePDFViewPager = RemotePDFViewPager(applicationContext, newsUrl, this)
        binding.pdfViewPagerContainer.addView(remotePDFViewPager)

        remotePDFViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updatePageCounter()
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        with(binding) {
            backIcon.setOnClickListener { finish() }
            homeIcon.setOnClickListener { performAction("GOTO_HOME") }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val pdfFile = UrlUtils.extractFileNameFromURL(newsUrl)
        File(cacheDir, pdfFile).delete()
        pdfAdapter?.close()
    }

    override fun createPresenter(): BasePresenter<ActivityView> {
        return BasePresenter()
    }

    override fun onSuccess(url: String, destinationPath: String) {
        // Opens the file by the pager's fileName rather than by the destinationPath argument.
        pdfAdapter = PdfPagerAdapter(applicationContext, remotePDFViewPager.fileName)
        remotePDFViewPager.adapter = pdfAdapter
        // Shows the counter for the current page once the pages exist.
        updatePageCounter()
        hideLoader()
    }

    override fun onFailure(e: Exception) {
        CrashLogger.logException(e)
        toast(SettingsStrings.NNSettingsString("NewsLoadFailureMessage"))
        // Finishing still runs onDestroy, which removes the cached file.
        finish()
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
    }

    fun updatePageCounter() {
        // currentItem is zero-based, so item 0 is shown as page 1.
        val currentPage = (remotePDFViewPager.currentItem + 1)
        val pageCounterLabel = SettingsStrings.NNSettingsString(
            "PDFPageNumberLabelText",
            mapOf(
                "{PAGE_NUMBER}" to currentPage.toString(),
                "{PAGE_TOTAL}" to pdfAdapter?.count.toString()
            )
        )
        with(binding.pageCounter) {
            text = pageCounterLabel
            show()
        }
        hidePageCounter()
    }

    fun hidePageCounter() {
        // A null token clears every pending hide. With selections at 0 s and 2 s, the counter
        // hides at 5 s, not 3 s.
        pageCounterHandler.removeCallbacksAndMessages(null)
        pageCounterHandler.postDelayed(
            { binding.pageCounter.visibility = View.GONE },
            3000
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
