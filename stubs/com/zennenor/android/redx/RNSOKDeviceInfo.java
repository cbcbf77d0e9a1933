package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: a device as the NSOK sign-in server lists it for a user (name,
 * account, address, watch port, token, whether it connects through FEN). Text fields start empty.
 */
public class RNSOKDeviceInfo {
    public RString _name = new RString("");
    public RString _id = new RString("");
    public RString _password = new RString("");
    public RString _ipAddress = new RString("");
    public RString _token = new RString("");
    public boolean _isUseFEN;
    public int _watchPort;
}
