package com.zennenor.android.rasmobile.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device site: a recorder the app connects to, with its address, port, account and the flags
 * the site list and the two-factor screen show. Its name is its key. SiteRepository keeps the
 * stored sites; screens edit the shared objects in place and then save the repository.
 */
public class SiteInfo extends HostInfo {

    /** Port used when a site or link gives none. */
    public static final int DEFAULT_PORT = 8016;

    private String userId = "";
    private String password = "";
    private String address = "";
    private int port = DEFAULT_PORT;
    private boolean useFen = false;
    private int connectionType = 0;
    private int connectOption = 0;
    private String serverId = "";
    private String serverKey = "";
    private int tfaState = 0;
    private boolean tfaSupported = false;
    private boolean pushEnabled = false;
    private boolean locked = false;
    private boolean guardSupported = false;
    private boolean searchSupported = true;
    private boolean temporal = false;

    public SiteInfo() {
    }

    /**
     * A site with the given account and address. connectionType 1 connects through the relay
     * server; a negative connectionType, connectOption or tfaState means the default, 0.
     */
    public static SiteInfo create(String name, String userId, String password, String address, String serverId,
            boolean useFen, int port, int connectionType, int connectOption, int tfaState, boolean locked,
            String serverKey) {
        SiteInfo site = new SiteInfo();
        site.name = name;
        site.userId = userId;
        site.password = password;
        site.address = address;
        site.serverId = serverId;
        site.useFen = useFen;
        site.port = port;
        site.connectionType = Math.max(connectionType, 0);
        site.connectOption = Math.max(connectOption, 0);
        site.tfaState = Math.max(tfaState, 0);
        site.locked = locked;
        site.serverKey = serverKey;
        return site;
    }

    @Override
    public HostType getHostType() {
        return HostType.DEVICE;
    }

    @Override
    public boolean isTemporal() {
        return temporal;
    }

    public void setTemporal(boolean temporal) {
        this.temporal = temporal;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The recorder's IP address or host name, or its FEN name when the site uses FEN. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /** True when the address is a FEN name, resolved through the FEN service. */
    public boolean usesFen() {
        return useFen;
    }

    public void setUseFen(boolean useFen) {
        this.useFen = useFen;
    }

    /** 0 connects directly, 1 through the relay server (IP relay). */
    public int getConnectionType() {
        return connectionType;
    }

    public boolean usesRelay() {
        return connectionType == 1;
    }

    public int getConnectOption() {
        return connectOption;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerKey() {
        return serverKey;
    }

    /** The id the engine keeps this site's sessions under: its address. */
    public String getHostId() {
        return address;
    }

    /** TwoFactorAuthenticator.TfaState value; 0 means the phone still has to register. */
    public int getTfaState() {
        return tfaState;
    }

    public void setTfaState(int tfaState) {
        this.tfaState = tfaState;
    }

    /** Whether the recorder supports two-factor authentication, as the last scan found. */
    public boolean isTfaSupported() {
        return tfaSupported;
    }

    public void setTfaSupported(boolean tfaSupported) {
        this.tfaSupported = tfaSupported;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    /** A locked site hides its address and favorite button when site lock is on. */
    public boolean isLocked() {
        return locked;
    }

    public boolean isGuardSupported() {
        return guardSupported;
    }

    public boolean isSearchSupported() {
        return searchSupported;
    }

    public void setSearchSupported(boolean searchSupported) {
        this.searchSupported = searchSupported;
    }

    /** Second line of a list row: address and port. */
    public CharSequence getDetail() {
        return address + ":" + port;
    }

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("name", name);
        o.put("userId", userId);
        o.put("password", password);
        o.put("address", address);
        o.put("port", port);
        o.put("useFen", useFen);
        o.put("connectionType", connectionType);
        o.put("connectOption", connectOption);
        o.put("serverId", serverId);
        o.put("serverKey", serverKey);
        o.put("tfaState", tfaState);
        o.put("tfaSupported", tfaSupported);
        o.put("pushEnabled", pushEnabled);
        o.put("locked", locked);
        o.put("guardSupported", guardSupported);
        o.put("searchSupported", searchSupported);
        o.put("favorite", favorite);
        o.put("readOnly", readOnly);
        return o;
    }

    /** Reads a site written by toJson; missing values keep their defaults. */
    static SiteInfo fromJson(JSONObject o) {
        SiteInfo site = new SiteInfo();
        site.name = o.optString("name", "");
        site.userId = o.optString("userId", "");
        site.password = o.optString("password", "");
        site.address = o.optString("address", "");
        site.port = o.optInt("port", DEFAULT_PORT);
        site.useFen = o.optBoolean("useFen", false);
        site.connectionType = o.optInt("connectionType", 0);
        site.connectOption = o.optInt("connectOption", 0);
        site.serverId = o.optString("serverId", "");
        site.serverKey = o.optString("serverKey", "");
        site.tfaState = o.optInt("tfaState", 0);
        site.tfaSupported = o.optBoolean("tfaSupported", false);
        site.pushEnabled = o.optBoolean("pushEnabled", false);
        site.locked = o.optBoolean("locked", false);
        site.guardSupported = o.optBoolean("guardSupported", false);
        site.searchSupported = o.optBoolean("searchSupported", true);
        site.favorite = o.optBoolean("favorite", false);
        site.readOnly = o.optBoolean("readOnly", false);
        return site;
    }
}
