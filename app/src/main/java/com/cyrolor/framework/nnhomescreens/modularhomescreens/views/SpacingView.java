/*
 * A blank module used for gaps: its download step only sets a transparent background, and binding
 * does nothing.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens.views;

import android.content.Context;
import android.graphics.Color;

public class SpacingView extends BaseView {

    public SpacingView(Context context) {
        super(context);
    }


    @Override
    public void downloadData(String data) {
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void bindViews(Object response) {
        bindViews();
    }

    public void bindViews() {
    }
}
