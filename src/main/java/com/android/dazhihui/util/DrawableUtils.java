/*
 * Loads a drawable resource either recoloured through a SRC_IN colour filter, which paints every
 * non-transparent pixel in the given colour, or with its colour filter cleared.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableUtils {

    public static Drawable tintDrawable(Context context, int drawableId, int color) {
        // mutate() keeps the filter off other drawables that share this resource's state.
        Drawable drawable = context.getResources().getDrawable(drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static Drawable getDrawableClearTint(Context context, int drawableId) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        drawable.clearColorFilter();
        return drawable;
    }
}
