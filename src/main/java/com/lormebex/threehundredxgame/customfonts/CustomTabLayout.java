/*
 * Extends the Material TabLayout so that tabs added through addTab(Tab) show their label in Roboto
 * Medium, loaded from the app's assets. Each constructor calls init, which loads the typeface once
 * into mTypeface. addTab first lets the parent build and insert the tab view. It then sets the
 * font on each TextView that is a direct child of that view.
 */
package com.lormebex.threehundredxgame.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

    public Typeface mTypeface;

    public CustomTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
    }

    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        // The TabLayout's first child holds the tab views in position order, so the new tab's view
        // is found at tab.getPosition() only after super.addTab has inserted it.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());

        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(mTypeface, Typeface.NORMAL);
            }
        }
    }
}
