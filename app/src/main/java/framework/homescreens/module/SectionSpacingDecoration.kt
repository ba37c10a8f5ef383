package framework.homescreens.module

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.model.SectionSpacing
import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout
import extensions.dpToPx

/** Puts the layout's section spacing around each module (pixels). */
class SectionSpacingDecoration(private val left: Int, private val top: Int, private val right: Int, private val bottom: Int) :
    RecyclerView.ItemDecoration() {

    /** The homescreen's spacing, in dp. */
    constructor(spacing: SectionSpacing) : this(spacing.left.dpToPx(), spacing.top.dpToPx(), spacing.right.dpToPx(), spacing.bottom.dpToPx())

    /** The modular homescreen's spacing, already in pixels; none when the layout gives none. */
    constructor(spacing: HomescreenLayout.SectionSpacing?) : this(spacing?.left ?: 0, spacing?.top ?: 0, spacing?.right ?: 0, spacing?.bottom ?: 0)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }
}
