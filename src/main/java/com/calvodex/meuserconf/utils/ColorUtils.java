package com.calvodex.meuserconf.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Drawables made from colour strings such as "#f1f1f1".
 */
public class ColorUtils {

    /**
     * A tab background: filled with background, with a bottom border of border pixels in colour.
     */
    public static Drawable convertColorIntoBitmap(String colour, String background, int border) {
        Drawable[] layers = new Drawable[] {
                new ColorDrawable(Color.parseColor(colour)),
                new ColorDrawable(Color.parseColor(background))
        };
        LayerDrawable drawable = new LayerDrawable(layers);
        // the background layer leaves the bottom strip uncovered, so the colour shows there
        drawable.setLayerInset(1, 0, 0, 0, border);
        return drawable;
    }
}
