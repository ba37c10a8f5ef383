/*
 * Opens the file once and renders each page into a fresh bitmap only when the pager instantiates
 * it. The renderer stays open until close is called.
 */
package pdfadapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import java.io.File

/** The pages of the PDF file at [path], each drawn at the screen's width with Android's PDF renderer. */
class PdfPagerAdapter(private val context: Context, path: String) : PagerAdapter() {

    private val renderer = PdfRenderer(ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY))

    override fun getCount() = renderer.pageCount

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = ImageView(context)
        // The page is closed once rendered, because the renderer allows one open page at a time.
        renderer.openPage(position).use { page ->
            val width = context.resources.displayMetrics.widthPixels
            // The height keeps the page's aspect ratio. For example, a 612×792 page on a
            // 1080-pixel-wide screen gives 1080×1397, with the division truncating.
            val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
            // Areas the page does not paint come out white rather than transparent.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            view.setImageBitmap(bitmap)
        }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    fun close() = renderer.close()
}
