package com.zennenor.android.redx.watcher;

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

/*
 * Stand-in for the engine SDK: what an RWatcher session reports. Calls come on the session's
 * own thread, never on the UI thread. The stand-in device sends onConnected, onDisconnected,
 * onStatusLoaded, onFrameLoaded, onReceiveSelfGuardStatus, the audio calls (format, connected,
 * data, disconnected), the PTZ auto-focus calls and the two-factor results; the other calls are
 * part of the engine's interface but the stand-in device has nothing to send through them.
 */
public interface RWatcherListener {
    void onAudioConnected();
    void onAudioDisconnected(int reason);
    void onConnected();
    void onDisconnected(int whyDisconnect, int channelMask, RDisconnectInfo info);
    void onEventLoaded(REvent event);
    void onFrameLoaded(int channel, RString name, RDateTime time, long frame, RSize size, RSize originalSize);
    void onReceiveAudioData(byte[] data);
    void onReceiveCrmRemoteControlResponse(RCRMResponse response);
    void onReceiveFormatResult(int result);
    void onReceivePasswordReissueAuthConfirmResponse(int result, RString first, RString second);
    void onReceivePasswordReissueCancelResponse(int result, RString value);
    void onReceivePasswordReissueResponse(int result, RString first, RString second);
    void onReceivePasswordReissueStartResponse(int result, RString value, int count);
    void onReceivePasswordReissueStatusResponse(int result, RString value, int first, int second);
    void onReceivePasswordResetResponse(int result, int[] values);
    void onReceivePasswordResetStartResponse(RString value);
    void onReceivePtzAutoFocusBegin(int channel);
    void onReceivePtzAutoFocusEnd(int channel);
    void onReceivePtzPreset(int channel, RPtzPreset[] presets);
    void onReceivePushEnabledResult(int result);
    void onReceivePushEnabledStatus(boolean enabled);
    void onReceiveRawProtocol(long data, int size);
    void onReceiveReceivingAudioFormat(RAudioFormat format);
    void onReceiveRemoteUpgradeDeviceCancel(int result, int cancelResult);
    void onReceiveRemoteUpgradeDeviceCheck(int result, RUpgradeDevice[] devices);
    void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] files);
    void onReceiveRemoteUpgradeStatus(int result, int status, boolean finish, int percent);
    void onReceiveResponseConfigurationCapability(RSetupAvailable available);
    void onReceiveResponseGetRemoteConfiguration(long data, int size);
    void onReceiveResponseGpbSetup(long data, int size);
    void onReceiveResponseModifyGpbSetupResult(long data, int size);
    void onReceiveResponseModifyRemoteConfiguration(long data, int size);
    void onReceiveSelfGuardStatus(int status);
    void onReceiveSendingAudioFormat(RAudioFormat format);
    void onReceiveTwoFactorAuthenticationRegisterResult(int result, int registerResult);
    void onReceiveTwoFactorAuthenticationVerificationResult(int result, int verificationResult);
    void onReceiveUwbCommandResponse(long data, int size);
    void onStatusLoaded(RStatus status);
}
