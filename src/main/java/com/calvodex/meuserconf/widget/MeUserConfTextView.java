package com.calvodex.meuserconf.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, the asset fonts/Roboto-Regular.ttf. The typeface is loaded once and
 * shared by every instance.
 */
public class MeUserConfTextView extends TextView {

    private static Typeface typeface;

    public MeUserConfTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public MeUserConfTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MeUserConfTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // the layout editor cannot read the app's assets
        if (isInEditMode()) {
            return;
        }
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        setTypeface(typeface);
    }
}
