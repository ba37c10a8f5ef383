package framework.homescreens.module

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cyrolor.framework.nnhomescreens.model.SectionSpacing
import extensions.dpToPx

/** Puts the layout's section spacing (dp) around each module. */
class SectionSpacingDecoration(private val spacing: SectionSpacing) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(spacing.left.dpToPx(), spacing.top.dpToPx(), spacing.right.dpToPx(), spacing.bottom.dpToPx())
    }
}
