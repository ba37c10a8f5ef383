package receipt

import mvp.ActivityView

/** An order's receipt as its presenter sees it. */
interface ReceiptView : ActivityView {
    fun showReceiptData(html: String)
    fun showReceiptGeneratingError()
}
