/* Stand-in for the RangeSeekBar library's listener (the library is served only outside Maven Central): the calls the app's code implements. */
package com.jaygoo.widget;

/** Told when a range bar's thumbs move, and when a touch on one starts and stops. */
public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
