package com.zennenor.android.rasmobile.activity.resource;

import android.graphics.drawable.Drawable;

/**
 * Loads drawables (icons of the title bars) from the application's resources.
 */
public class DrawableUtil {

    public static Drawable getDrawable(int resId) {
        return ResourceManager.getInstance().getResources().getDrawable(resId, null);
    }
}
