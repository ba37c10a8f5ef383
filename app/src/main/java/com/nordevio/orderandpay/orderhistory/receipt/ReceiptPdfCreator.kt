package com.nordevio.orderandpay.orderhistory.receipt

import android.content.Context
import android.net.Uri
import android.print.PrintManager
import android.webkit.WebView
import androidx.core.content.FileProvider
import pdfdownload.PdfDownloadView
import java.io.File

/** The receipt shown, printed from its page, or as the PDF the server makes of it ([pdfUrl], set as the receipt loads). */
object ReceiptPdfCreator {

    var pdfUrl: String? = null

    fun print(context: Context, webView: WebView, name: String) {
        (context.getSystemService(Context.PRINT_SERVICE) as PrintManager).print(name, webView.createPrintDocumentAdapter(name), null)
    }

    /** Downloads the receipt's PDF into the cache as [name]; [onSuccess] gets its content URI (`res/xml/file_paths.xml`). */
    @Suppress("UNUSED_PARAMETER")
    fun create(context: Context?, webView: WebView, name: String, onSuccess: (Uri) -> Unit, onError: () -> Unit) {
        val url = pdfUrl
        if (context == null || url == null) return onError()
        val file = File(File(context.cacheDir, "receipts").apply { mkdirs() }, name)
        PdfDownloadView.download(url, file, object : PdfDownloadView.DownloadListener {
            override fun onSuccess(url: String, destinationPath: String) =
                onSuccess(FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file))

            override fun onFailure(e: Exception) = onError()

            override fun onProgressUpdate(progress: Int, total: Int) {}
        })
    }
}
