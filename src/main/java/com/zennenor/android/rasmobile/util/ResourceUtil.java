package com.zennenor.android.rasmobile.util;

import android.content.Context;

import com.zennenor.android.rasmobile.activity.resource.ResourceManager;

/**
 * Gives the style helpers (ResourceManager) the resources and assets of a context.
 */
public class ResourceUtil {

    public static void init(Context context) {
        ResourceManager.getInstance().setResources(context.getResources());
        ResourceManager.getInstance().setAssets(context.getAssets());
    }
}
