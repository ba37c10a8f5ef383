/*
 * A TabLayout that applies the font named in AppConfig, loaded through TypefaceCache, to each
 * tab's title text as the tab is added. It works by walking the view tree that TabLayout builds
 * for each tab, right after super.addTab has created that tab's view.
 */
package com.obtavo.txdvenues.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.AppConfig;
import unnamed.TypefaceCache;

public class MenuTabLayout extends TabLayout {

        public MenuTabLayout(Context context) {
                super(context);
                initView();
        }

        public MenuTabLayout(Context context, AttributeSet attrs) {
                super(context, attrs);
                initView();
        }

        public MenuTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
                super(context, attrs, defStyleAttr);
                initView();
        }

        private void initView() {

        }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        // The superclass must add the tab first, or there is no tab view at the tab's position
        // yet.
        super.addTab(tab, setSelected);

        // The TabLayout's first child is taken to be the strip that holds one view per tab, in tab
        // order.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        // getPosition gives the index of the new tab, which matches its view's index in the strip.
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());

        // Only direct children of the tab view are checked, so a TextView nested more deeply keeps
        // its own font.
        int tabChildCount = tabView.getChildCount();

        // Apply the configured font to the tab's title
        for (int i = 0; i < tabChildCount; i++) {
            // The style argument 0 passed to setTypeface is Typeface.NORMAL.
            final View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(TypefaceCache.get(getContext().getAssets(), AppConfig.getInstance().getFontName()), 0);
            }
        }
    }
}
