/*
 * Draws a cluster marker bitmap: a 40dp circle filled with the config's theme colour, with the
 * given text centred in white at 14dp.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Round map markers with a count in the middle, for clusters of venues. */
public class ClusterIconFactory {

    private final float density;

    public ClusterIconFactory(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public Bitmap createIcon(String text) {
        // Sizes scale with screen density, e.g. density 2 gives an 80 px square and 28 px text.
        int size = (int) (40 * density);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(ColorHelper.parseColor(AppConfig.getInstance().getThemeColour()));
        c.drawCircle(size / 2f, size / 2f, size / 2f, p);
        p.setColor(Color.WHITE);
        p.setTextSize(14 * density);
        p.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of descent plus ascent centres the glyphs vertically on
        // the circle's middle.
        c.drawText(text, size / 2f, size / 2f - (p.descent() + p.ascent()) / 2, p);
        return b;
    }
}
