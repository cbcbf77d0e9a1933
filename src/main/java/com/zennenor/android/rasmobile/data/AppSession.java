package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.zennenor.android.rasmobile.util.CodePageHelper;

/**
 * The user's settings and the session values the screens read and set: code page, device name,
 * warnings, idle timeout, relay server, the two-factor id and core token the engine hands out, and
 * the key of the last imported site file. save and load keep them in the app's private
 * preferences.
 */
public class AppSession {
    private static final String PREFS = "app_session";

    private static final AppSession instance = new AppSession();

    private boolean largeMemory = false;
    private int codePage = CodePageHelper.codePageFor(CodePageHelper.getLanguage(), CodePageHelper.getCountry()).value();
    private String coreSettings = "";
    private String deviceName = Build.MODEL;
    private String twoFactorId = "";
    private String coreToken = "";
    private boolean noticeEnabled = true;
    private boolean dataWarningEnabled = true;
    private boolean exitWarningEnabled = true;
    private int idleTimeoutMinutes = 0;
    private boolean selectiveStreaming = false;
    private String relayServer = "";
    private int relayServerPort = 0;
    private String importedKey = "";
    private int importedType = 0;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return instance;
    }

    public synchronized void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        codePage = prefs.getInt("codePage", codePage);
        coreSettings = prefs.getString("coreSettings", coreSettings);
        deviceName = prefs.getString("deviceName", deviceName);
        twoFactorId = prefs.getString("twoFactorId", twoFactorId);
        coreToken = prefs.getString("coreToken", coreToken);
        noticeEnabled = prefs.getBoolean("noticeEnabled", noticeEnabled);
        dataWarningEnabled = prefs.getBoolean("dataWarningEnabled", dataWarningEnabled);
        exitWarningEnabled = prefs.getBoolean("exitWarningEnabled", exitWarningEnabled);
        idleTimeoutMinutes = prefs.getInt("idleTimeoutMinutes", idleTimeoutMinutes);
        selectiveStreaming = prefs.getBoolean("selectiveStreaming", selectiveStreaming);
        relayServer = prefs.getString("relayServer", relayServer);
        relayServerPort = prefs.getInt("relayServerPort", relayServerPort);
        importedKey = prefs.getString("importedKey", importedKey);
        importedType = prefs.getInt("importedType", importedType);
    }

    public synchronized void save(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("codePage", codePage)
                .putString("coreSettings", coreSettings)
                .putString("deviceName", deviceName)
                .putString("twoFactorId", twoFactorId)
                .putString("coreToken", coreToken)
                .putBoolean("noticeEnabled", noticeEnabled)
                .putBoolean("dataWarningEnabled", dataWarningEnabled)
                .putBoolean("exitWarningEnabled", exitWarningEnabled)
                .putInt("idleTimeoutMinutes", idleTimeoutMinutes)
                .putBoolean("selectiveStreaming", selectiveStreaming)
                .putString("relayServer", relayServer)
                .putInt("relayServerPort", relayServerPort)
                .putString("importedKey", importedKey)
                .putInt("importedType", importedType)
                .apply();
    }

    /** Set at start-up from the device's memory; not stored. */
    public synchronized void setLargeMemory(boolean largeMemory) {
        this.largeMemory = largeMemory;
    }

    /** The code page number CodePage.fromCodePage takes; by default the one of the phone's language. */
    public synchronized int getCodePage() {
        return codePage;
    }

    public synchronized void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    /** The settings text handed to RCore.setCoreSettings. */
    public synchronized String getCoreSettings() {
        return coreSettings;
    }

    /** The name this phone registers under for two-factor authentication; by default its model. */
    public synchronized String getDeviceName() {
        return deviceName;
    }

    public synchronized void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public synchronized boolean hasTwoFactorId() {
        return twoFactorId != null && !twoFactorId.isEmpty();
    }

    public synchronized void setTwoFactorId(String twoFactorId) {
        this.twoFactorId = twoFactorId;
    }

    public synchronized boolean hasCoreToken() {
        return coreToken != null && !coreToken.isEmpty();
    }

    public synchronized void setCoreToken(String coreToken) {
        this.coreToken = coreToken;
    }

    /** Whether the notice image is shown on the site list. */
    public synchronized boolean isNoticeEnabled() {
        return noticeEnabled;
    }

    public synchronized void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }

    public synchronized boolean isDataWarningEnabled() {
        return dataWarningEnabled;
    }

    public synchronized void setDataWarningEnabled(boolean dataWarningEnabled) {
        this.dataWarningEnabled = dataWarningEnabled;
    }

    public synchronized boolean isExitWarningEnabled() {
        return exitWarningEnabled;
    }

    public synchronized void setExitWarningEnabled(boolean exitWarningEnabled) {
        this.exitWarningEnabled = exitWarningEnabled;
    }

    /** Minutes without a touch after which live view and search end on a mobile network; 0 is never. */
    public synchronized int getIdleTimeoutMinutes() {
        return idleTimeoutMinutes;
    }

    public synchronized void setIdleTimeoutMinutes(int idleTimeoutMinutes) {
        this.idleTimeoutMinutes = idleTimeoutMinutes;
    }

    /** Whether live view streams only the cameras on screen. */
    public synchronized boolean isSelectiveStreaming() {
        return selectiveStreaming;
    }

    /** The relay server sites of connection type 1 go through. */
    public synchronized String getRelayServer() {
        return relayServer;
    }

    public synchronized int getRelayServerPort() {
        return relayServerPort;
    }

    public synchronized void setRelayServer(String relayServer, int relayServerPort) {
        this.relayServer = relayServer;
        this.relayServerPort = relayServerPort;
    }

    /** The key and type of the last imported site file. */
    public synchronized void setImportedKey(String key, int type) {
        this.importedKey = key;
        this.importedType = type;
    }
}
