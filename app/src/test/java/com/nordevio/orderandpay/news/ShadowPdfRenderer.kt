/*
 * Swaps PdfRenderer and its Page for Robolectric shadows. The constructor reads the whole file
 * with PDFBox and keeps the media-box size of each page, and the page count comes from that list.
 * openPage builds a real Page through reflection and then hands the Page's shadow its stored size.
 */
package com.nordevio.orderandpay.news

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.apache.pdfbox.Loader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.io.FileInputStream

/**
 * Robolectric has no native PDF library, so Android's PdfRenderer can't open a file there: in the tests it reads
 * the page count and sizes with PDFBox and draws nothing.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var real: PdfRenderer
    /**
     * One width and height pair per page, in points truncated to Int. The list is empty, and so
     * the count is 0, until the constructor has run.
     */
    private var pages = emptyList<Pair<Int, Int>>()

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // The document is closed by use once the sizes have been copied into the list.
        pages = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes()).use { doc ->
            doc.pages.map { it.mediaBox.width.toInt() to it.mediaBox.height.toInt() }
        }
    }

    @Implementation
    fun getPageCount() = pages.size

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java, from(PdfRenderer::class.java, real), from(Int::class.javaPrimitiveType, index)
    ).also { (org.robolectric.shadow.api.Shadow.extract<ShadowPage>(it)).size = pages[index] }

    @Implementation
    fun close() {}

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        /**
         * Set by openPage just after construction; it stays at 0 by 0 until then.
         */
        var size = 0 to 0

        @Implementation
        fun __constructor__(renderer: PdfRenderer, index: Int) {}

        @Implementation
        fun getWidth() = size.first

        @Implementation
        fun getHeight() = size.second

        @Implementation
        fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) {}

        @Implementation
        fun close() {}
    }
}
