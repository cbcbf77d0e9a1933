package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.RDeviceInfo;

/**
 * One recorder offered for import (from an export file), numbered in the list it is shown in.
 */
public class DeviceEntry {
    private final int index;
    private final RDeviceInfo info;

    public DeviceEntry(int index, RDeviceInfo info) {
        this.index = index;
        this.info = info;
    }

    /** A new site for the recorder; a recorder given by host name only gets that as its address. */
    public SiteInfo toSiteInfo() {
        SiteInfo site = new SiteInfo();
        String address = info.getAddress().toString();
        site.setName(info.getName().toString());
        site.setAddress(address.isEmpty() ? info.getHostName().toString() : address);
        site.setPort(info.getPort());
        site.setUserId(info.getUserId().toString());
        site.setPassword(info.getPassword().toString());
        site.setTfaSupported(info.isTfaSupported());
        return site;
    }
}
