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
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("userId", userId);
        json.put("password", password);
        json.put("address", address);
        json.put("port", port);
        json.put("useFen", useFen);
        json.put("connectionType", connectionType);
        json.put("connectOption", connectOption);
        json.put("serverId", serverId);
        json.put("serverKey", serverKey);
        json.put("tfaState", tfaState);
        json.put("tfaSupported", tfaSupported);
        json.put("pushEnabled", pushEnabled);
        json.put("locked", locked);
        json.put("guardSupported", guardSupported);
        json.put("searchSupported", searchSupported);
        json.put("favorite", favorite);
        json.put("readOnly", readOnly);
        return json;
    }

    /** Reads a site written by toJson; missing values keep their defaults. */
    static SiteInfo fromJson(JSONObject json) {
        SiteInfo site = new SiteInfo();
        site.name = json.optString("name", "");
        site.userId = json.optString("userId", "");
        site.password = json.optString("password", "");
        site.address = json.optString("address", "");
        site.port = json.optInt("port", DEFAULT_PORT);
        site.useFen = json.optBoolean("useFen", false);
        site.connectionType = json.optInt("connectionType", 0);
        site.connectOption = json.optInt("connectOption", 0);
        site.serverId = json.optString("serverId", "");
        site.serverKey = json.optString("serverKey", "");
        site.tfaState = json.optInt("tfaState", 0);
        site.tfaSupported = json.optBoolean("tfaSupported", false);
        site.pushEnabled = json.optBoolean("pushEnabled", false);
        site.locked = json.optBoolean("locked", false);
        site.guardSupported = json.optBoolean("guardSupported", false);
        site.searchSupported = json.optBoolean("searchSupported", true);
        site.favorite = json.optBoolean("favorite", false);
        site.readOnly = json.optBoolean("readOnly", false);
        return site;
    }
}
