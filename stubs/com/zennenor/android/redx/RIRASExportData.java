package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: what REncryptor read from an export file. _result is 0 when it
 * read devices, -2 for a wrong password, 1 when the file holds no device, and another value when
 * the file could not be loaded. _devices is never null (empty unless _result is 0).
 */
public class RIRASExportData {
    public int _result;
    public RDeviceInfo[] _devices;

    public RIRASExportData(int result, RDeviceInfo[] devices) {
        _result = result;
        _devices = devices == null ? new RDeviceInfo[0] : devices;
    }
}
