/* Stand-in for the RangeSeekBar library (served only outside Maven Central): a plain two-thumb bar from 0 to 100 with the members the app calls. */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar from 0 to 100 with a left and a right thumb. {@link #setProgress} moves both and tells the listener
 * (not from the user); a touch moves the nearer thumb to the touch and tells the listener (from the user).
 */
public class RangeSeekBar extends View {
    private float left = 0f;
    private float right = 100f;
    private boolean touchingLeft;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) { this(context, null); }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(48);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) { this.listener = listener; }

    public void setProgress(float leftValue, float rightValue) {
        left = Math.max(0f, Math.min(leftValue, rightValue));
        right = Math.min(100f, Math.max(leftValue, rightValue));
        changed(false);
    }

    public float getLeftValue() { return left; }

    public float getRightValue() { return right; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() == 0) return false;
        float value = Math.max(0f, Math.min(100f, event.getX() * 100f / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchingLeft = Math.abs(value - left) <= Math.abs(value - right);
                if (listener != null) listener.onStartTrackingTouch(this, touchingLeft);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, touchingLeft);
                return true;
            default:
                break;
        }
        if (touchingLeft) left = Math.min(value, right); else right = Math.max(value, left);
        changed(true);
        return true;
    }

    private void changed(boolean fromUser) {
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, fromUser);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float w = getWidth();
        paint.setStrokeWidth(6f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, y, w, y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(left * w / 100f, y, right * w / 100f, y, paint);
        canvas.drawCircle(left * w / 100f, y, 12f, paint);
        canvas.drawCircle(right * w / 100f, y, 12f, paint);
    }
}
