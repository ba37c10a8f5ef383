package com.nordevio.orderandpay.news

import android.annotation.SuppressLint
import android.content.Context
import androidx.viewpager.widget.ViewPager
import fileutils.UrlUtils
import pdfdownload.PdfDownloadView
import java.io.File

/** A pager for the pages of the PDF at [url], which it downloads into the cache ([fileName]) first. */
@SuppressLint("ViewConstructor")
class RemotePDFViewPager(context: Context, url: String, listener: PdfDownloadView.DownloadListener) : ViewPager(context) {

    val fileName: String = File(context.cacheDir, UrlUtils.extractFileNameFromURL(url)).absolutePath

    init {
        PdfDownloadView.download(url, File(fileName), listener)
    }
}
