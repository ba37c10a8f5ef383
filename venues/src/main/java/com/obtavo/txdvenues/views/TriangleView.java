/*
 * A view that fills a right triangle across its top-right half with the theme colour from
 * AppConfig. The colour is parsed again on every draw.
 */
package com.obtavo.txdvenues.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppConfig;
import unnamed.ColorHelper;

public class TriangleView extends View {

    private int backgroundColor = Color.TRANSPARENT;

    public TriangleView(Context context) {
            super(context);
    }

    public TriangleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setProperties(attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // A new Paint is made on each draw, so nothing carries over between draws.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);

            // Because the theme colour is read during drawing, a changed theme shows up on the
            // next redraw.
            paint.setColor(ColorHelper.parseColor(AppConfig.getInstance().getThemeColour()));

            paint.setAntiAlias(true);

            // Triangle covering the top-right half of the view
            Path path = new Path();
            // The path starts at the origin, so its corners are top-left, top-right and
            // bottom-right. For a 100x50 canvas they are (0,0), (100,0) and (100,50).
            path.lineTo(canvas.getWidth(), 0);
            path.lineTo(canvas.getWidth(), canvas.getHeight());
            path.lineTo(0, 0);
            path.close();

            canvas.drawPath(path, paint);
    }

    /**
     * super isn't called, so the View's own background stays unchanged; the colour is only stored
     * and a redraw is requested.
     */
    @Override
    public void setBackgroundColor(int color) {
            this.backgroundColor = color;
            this.invalidate();
    }

    private void setProperties(AttributeSet attrs) {

    }
}
