package com.zennenor.android.redx;

/* Stand-in for the engine SDK: the target an RScanner scans (connection type, address, port). */
public class RScanInfo {
    private int connectionType;
    private String address = "";
    private int port;

    public RScanInfo() {
    }

    public void setTarget(int connectionType, String address, int port) {
        this.connectionType = connectionType;
        this.address = address == null ? "" : address;
        this.port = port;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}
