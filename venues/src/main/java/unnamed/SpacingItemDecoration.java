/*
 * Converts a dp gap to pixels once, at construction, and gives every row of a RecyclerView that
 * gap as its bottom offset and no other offset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Spaces a list's rows by the given dp below each. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(Context context, float spacingDp) {
        // The dp value is scaled by the screen density and rounded to whole pixels, for example 5
        // dp at density 1.5 is 7.5, which rounds to 8 px.
        spacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, spacing);
    }
}
