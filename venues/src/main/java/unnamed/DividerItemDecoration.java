/*
 * Sets the gap after each row of a RecyclerView, using a fixed pixel offset on the bottom or the
 * right depending on the orientation given at construction.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spaces the rows of a list: orientation 1 is vertical; the offset is in pixels. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int offset;

    public DividerItemDecoration(Context context, int orientation, int offset) {
        this.orientation = orientation;
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Orientation 1 puts the gap below each row, so an offset of 16 gives the rect (0, 0, 0,
        // 16); any other value puts it on the right, (0, 0, 16, 0).
        if (orientation == 1) {
            outRect.set(0, 0, 0, offset);
        } else {
            outRect.set(0, 0, offset, 0);
        }
    }
}
