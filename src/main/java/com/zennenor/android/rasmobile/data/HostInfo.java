package com.zennenor.android.rasmobile.data;

/**
 * Anything the site list shows and the watch screen can open: a device site (SiteInfo) or a
 * layout group of sites (SiteGroup). A host is found by its key, which is its name.
 */
public abstract class HostInfo {

    /** Where a host comes from; the name travels in the HOST_INFO_TYPE extra. */
    public enum HostType {
        DEVICE,
        TEMPORAL_DEVICE,
        G2CLIENT_URI,
        LAYOUT
    }

    protected String name = "";
    protected boolean favorite = false;
    protected boolean readOnly = false;

    public abstract HostType getHostType();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The key the repositories find this host by: its name. */
    public String getSiteKey() {
        return name;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /** A read-only host cannot be edited from the site list. */
    public boolean isReadOnly() {
        return readOnly;
    }

    /** True for the site of an incoming link, which is not stored. */
    public boolean isTemporal() {
        return false;
    }
}
