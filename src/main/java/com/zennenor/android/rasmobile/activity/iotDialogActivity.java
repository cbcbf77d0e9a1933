/*
 * Popup without a title bar that connects to one site and lets the user toggle self guard, trigger
 * a siren or close. onCreate reads the site key and host type from the intent extras and connects
 * only when the host type is DEVICE and the repository has that site. Once connected, if feature
 * 105 is supported, self-guard commands 2 and 4 are sent. The status responses in
 * onReceiveSelfGuardStatus then set guardState and the views on the UI thread, and guardState
 * decides which command the guard button sends. Any disconnect finishes the activity, and
 * destroying the activity disconnects; the other watcher callbacks do nothing.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RCRMResponse;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.RPtzPreset;
import com.zennenor.android.redx.RSetupAvailable;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RUpgradeDevice;
import com.zennenor.android.redx.RUpgradeFile;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;
import com.revo.android.revomobile.R;

public class iotDialogActivity extends Activity implements View.OnClickListener, RWatcherListener {

    /**
     * Pressing the guard button in GUARD_ON sends command 0, and in GUARD_OFF sends command 1.
     * Statuses 0 and 1 set GUARD_OFF, and status 2 sets GUARD_ON.
     */
    private static final int GUARD_OFF = 0;
    private static final int GUARD_ON = 1;

    private RWatcher watcher;

    private ImageButton selfGuardButton, sirenButton, closeButton;
    private TextView guardStatusText, selfGuardText, sirenText,sirenStatusText;

    /**
     * Set to GUARD_ON at the end of onCreate; after that it changes only through
     * onReceiveSelfGuardStatus.
     */
    private int guardState;

    /**
     * Stays null when the extras are missing, the host type is not DEVICE or the site key is not
     * found; in any of those cases no connection is started.
     */
    private HostInfo hostInfo = null;

    /**
     * Set only in onConnected; until then the siren button does nothing.
     */
    private boolean connected=false;

    /**
     * Passes every stored connection field of the site to the watcher; the outcome is reported
     * through this activity's listener callbacks.
     */
    public void connectSite(SiteInfo site) {
        // 사이트 정보를 이용하여 접속을 시작한다.
        watcher.connect(site.getConnectionType(), site.getAddress(), site.getPort(),
                site.getUserId(), site.getPassword(), site.getConnectOption(), site.getServerId(), site.getServerKey());
    }

    @Override
    public void onAudioConnected() {
    }

    @Override
    public void onAudioDisconnected(int reason) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selfGuardImage: { // 자가보안 on / off
                // The command sent depends only on guardState, which holds the value set by the
                // last status update.
                switch (guardState) {
                    case GUARD_ON:
                        watcher.sendSelfGuardCommand(0);
                        break;
                    case GUARD_OFF:
                        watcher.sendSelfGuardCommand(1);
                        break;
                    default:
                        break;
                }
            }
                break;
            case R.id.sirenImage: {
                // The siren is triggered only after onConnected has run.
                if(!connected)
                    return;
                watcher.triggerSiren(); // Siren

            }
                break;
            case R.id.iotGuardClose: { // Guard 창닫기.
                // Sends command 3, then disconnects; finishing the activity is left to
                // onDisconnected.
                watcher.sendSelfGuardCommand(3);
                watcher.disconnect();
            }
                break;
            default: {
            }
                break;
        }
    }

    @Override
    public void onConnected() {
        connected=true;
        // Commands 2 and 4 are sent only when the watcher reports feature 105.
        if (watcher.isFeatureSupported(105)) {
            watcher.sendSelfGuardCommand(2);
            watcher.sendSelfGuardCommand(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_iot);

        guardStatusText = findViewById(R.id.iotGuardStatusText);
        selfGuardButton = findViewById(R.id.selfGuardImage);
        sirenButton = findViewById(R.id.sirenImage);
        closeButton = findViewById(R.id.iotGuardClose);
        selfGuardText = findViewById(R.id.selfGuardText);
        sirenText = findViewById(R.id.sirenText);
        sirenStatusText = findViewById(R.id.sirenStatusText);
        selfGuardText.setTextColor(Color.BLACK);
        sirenText.setTextColor(Color.BLACK);
        sirenStatusText.setTextColor(Color.BLACK);

        selfGuardButton.setOnClickListener(this);
        sirenButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        watcher = new RWatcher();
        // The listener is set before connectSite, so callbacks from the connection reach this
        // activity.
        watcher.setListener(this);

        if(getIntent()!=null)
        {
            Bundle extras = getIntent().getExtras();
            if(extras!=null)
            {
                String siteKey = extras.getString("SITE_INFO_SITEKEY");
                String hostType = extras.getString("HOST_INFO_TYPE");
                // Compares against the enum name case-insensitively; a missing host type gives
                // false, so no site is looked up.
                if (HostInfo.HostType.DEVICE.name().equalsIgnoreCase(hostType)) { // 디바이스 타입 체크
                    hostInfo = SiteRepository.getInstance().findSite(siteKey); // 사이트 키로 사이트 정보를 가져온다.
                }
            }
        }

        if(hostInfo!=null)
        {
            connectSite((SiteInfo)hostInfo); // 연결 시작
        }

        // Starting value before any status arrives, so a first press sends command 0.
        guardState=GUARD_ON;
    }

    /** Leaving another way than the close button (back, or the system) ends the connection too. */
    @Override
    protected void onDestroy() {
        watcher.disconnect();
        super.onDestroy();
    }

    @Override
    public void onDisconnected(int whyDisconnect, int channelMask, RDisconnectInfo info) {
        // Any disconnect closes the popup, including one that follows the close button.
        finish();
    }

    @Override
    public void onEventLoaded(REvent event) {

    }

    @Override
    public void onFrameLoaded(int channel, RString name, RDateTime time, long frame, RSize size, RSize originalSize) {
    }

    @Override
    public void onReceiveAudioData(byte[] data) {
    }

    @Override
    public void onReceiveCrmRemoteControlResponse(RCRMResponse response) {
    }

    @Override
    public void onReceiveFormatResult(int result) {
    }

    @Override
    public void onReceivePasswordReissueAuthConfirmResponse(int result, RString first, RString second) {
    }

    @Override
    public void onReceivePasswordReissueCancelResponse(int result, RString value) {
    }

    @Override
    public void onReceivePasswordReissueResponse(int result, RString first, RString second) {
    }

    @Override
    public void onReceivePasswordReissueStartResponse(int result, RString value, int count) {
    }

    @Override
    public void onReceivePasswordReissueStatusResponse(int result, RString value, int first, int second) {
    }

    @Override
    public void onReceivePasswordResetResponse(int result, int[] values) {
    }

    @Override
    public void onReceivePasswordResetStartResponse(RString value) {
    }

    @Override
    public void onReceivePtzAutoFocusBegin(int channel) {
    }

    @Override
    public void onReceivePtzAutoFocusEnd(int channel) {
    }

    @Override
    public void onReceivePtzPreset(int channel, RPtzPreset[] presets) {
    }

    @Override
    public void onReceivePushEnabledResult(int result) {
    }

    @Override
    public void onReceivePushEnabledStatus(boolean enabled) {
    }

    @Override
    public void onReceiveRawProtocol(long data, int size) {}

    @Override
    public void onReceiveReceivingAudioFormat(RAudioFormat format) {
    }


    @Override
    public void onReceiveRemoteUpgradeDeviceCancel(int result, int cancelResult) {
    }

    @Override
    public void onReceiveRemoteUpgradeDeviceCheck(int result, RUpgradeDevice[] devices) {
    }

    @Override
    public void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] files) {
    }

    @Override
    public void onReceiveRemoteUpgradeStatus(int result, int status, boolean finish, int percent) {
    }

    @Override
    public void onReceiveResponseConfigurationCapability(RSetupAvailable available) {
    }

    @Override
    public void onReceiveResponseGetRemoteConfiguration(long data, int size) {
    }

    @Override
    public void onReceiveResponseGpbSetup(long data, int size) {
    }

    @Override
    public void onReceiveResponseModifyGpbSetupResult(long data, int size) {
    }

    @Override
    public void onReceiveResponseModifyRemoteConfiguration(long data, int size) {
    }

    // 자가보안 상태 응답에 따라 화면을 갱신한다.
    @Override
    public void onReceiveSelfGuardStatus(int status) {

        // Every status update first sets the siren button back to its off image.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sirenButton.setBackgroundResource(R.drawable.lgui_siren_off);
            }
        });

        switch (status) { // 자가보안 on/off 제어
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 shows the unknown-state button with a refresh label, and a
                        // press then sends command 1. The guard status text is left as it was.
                        guardState = GUARD_OFF;
                        selfGuardButton.setBackgroundResource(R.drawable.lgui_guard_unkouwn_btn);
                        selfGuardText.setText("자가보안\n새로고침");
                        selfGuardText.setTextColor(Color.BLACK);

                    }
                });
                break;
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1 shows the guard as on, so the next press sends command 1.
                        guardState = GUARD_OFF;
                        selfGuardButton.setBackgroundResource(R.drawable.lgui_guard_on_btn);
                        guardStatusText.setText("경계 중");
                        selfGuardText.setText("자가보안 끄기");
                        selfGuardText.setTextColor(Color.BLACK);
                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 2 shows the guard as off, so the next press sends command 0.
                        guardState = GUARD_ON;
                        selfGuardButton.setBackgroundResource(R.drawable.lgui_guard_off_btn);
                        guardStatusText.setText("해제 중");
                        selfGuardText.setText("자가보안 켜기");
                        selfGuardText.setTextColor(Color.BLACK);
                    }
                });
                break;
        }
    }

    @Override
    public void onReceiveSendingAudioFormat(RAudioFormat format) {
    }

    @Override
    public void onReceiveTwoFactorAuthenticationRegisterResult(int result, int registerResult) {
    }

    @Override
    public void onReceiveTwoFactorAuthenticationVerificationResult(int result, int verificationResult) {
    }

    @Override
    public void onReceiveUwbCommandResponse(long data, int size) {
    }

    @Override
    public void onStatusLoaded(RStatus status) {
    }

}
