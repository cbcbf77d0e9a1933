package com.zennenor.android.rasmobile.activity.resource;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * Holds the application's resources and assets for the style helpers (colours, text sizes,
 * drawables). MainApp sets them at start-up.
 */
public class ResourceManager {
    private static final ResourceManager instance = new ResourceManager();

    private AssetManager assets;
    private Resources resources;

    private ResourceManager() {
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    public void setAssets(AssetManager assets) {
        this.assets = assets;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }
}
