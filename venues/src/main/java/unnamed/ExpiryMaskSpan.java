package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/** Draws the month's second digit followed by " / ", so an expiry typed as 0325 shows as 03 / 25. */
public class ExpiryMaskSpan extends ReplacementSpan {

    static final String MASK = " / ";

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) Math.ceil(paint.measureText(text, start, end) + paint.measureText(MASK));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(text.subSequence(start, end) + MASK, x, y, paint);
    }
}
