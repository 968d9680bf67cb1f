/*
 * Each of the three constructors calls the superclass first and then init, so buttons inflated
 * from XML and buttons built in code get the same typeface.
 */
package com.lormebex.threehundredxgame.customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose text uses the Roboto-Medium font loaded from the app's assets.
 */
public class Button_Roboto_Medium extends AppCompatButton {

    public Button_Roboto_Medium(Context context) {
        super(context);
        init();
    }

    public Button_Roboto_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Button_Roboto_Medium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The font file is read from assets on every construction; if the asset is missing,
     * Typeface.createFromAsset throws and the button cannot be built.
     */
    private void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf"));
    }
}
