/*
 * Starts a new thread for each download and streams the body to the file in 8 KB chunks. Every
 * callback is posted to the main looper, so progress arrives in order and before the single
 * success or failure.
 */
package pdfdownload

import android.os.Handler
import android.os.Looper
import network.ApiClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/** Downloads a PDF into a file on the device and tells its listener, on the main thread, how it goes. */
object PdfDownloadView {

    interface DownloadListener {
        fun onSuccess(url: String, destinationPath: String)
        fun onFailure(e: Exception)
        fun onProgressUpdate(progress: Int, total: Int)
    }

    private val main = Handler(Looper.getMainLooper())

    fun download(url: String, destination: File, listener: DownloadListener) {
        thread(name = "pdf-download") {
            try {
                ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
                    // contentLength is -1 when the server sends no length, so total may be -1.
                    val total = response.body.contentLength().toInt()
                    var done = 0
                    response.body.byteStream().use { input ->
                        destination.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                // The lambda captures the variable, so each update reports done as
                                // it stands when the posted block runs.
                                main.post { listener.onProgressUpdate(done, total) }
                            }
                        }
                    }
                }
                main.post { listener.onSuccess(url, destination.absolutePath) }
            } catch (e: Exception) {
                // HTTP status errors, network errors and file write errors all end here alike. A
                // partly written file is left in place.
                main.post { listener.onFailure(e) }
            }
        }
    }
}
