package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: a recorder device as a scan finds it or an export file lists it.
 * Type 0 is a device found by its host name, type 1 a device given by address.
 */
public class RDeviceInfo {
    private final int type;
    private final RString name;
    private final RString hostName;
    private final RString address;
    private final int port;
    private final RString userId;
    private final RString password;
    private final boolean tfaSupported;

    public RDeviceInfo(int type, String name, String hostName, String address, int port, String userId,
            String password, boolean tfaSupported) {
        this.type = type;
        this.name = new RString(name);
        this.hostName = new RString(hostName);
        this.address = new RString(address);
        this.port = port;
        this.userId = new RString(userId);
        this.password = new RString(password);
        this.tfaSupported = tfaSupported;
    }

    public int getType() {
        return type;
    }

    public RString getName() {
        return name;
    }

    public RString getHostName() {
        return hostName;
    }

    public RString getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public RString getUserId() {
        return userId;
    }

    public RString getPassword() {
        return password;
    }

    public boolean isTfaSupported() {
        return tfaSupported;
    }

    @Override
    public String toString() {
        return name + " (" + (address.toString().isEmpty() ? hostName : address) + ":" + port + ")";
    }
}
