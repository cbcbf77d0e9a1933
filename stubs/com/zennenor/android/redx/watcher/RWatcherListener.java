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
 * Each call does nothing unless a listener overrides it.
 */
public interface RWatcherListener {
    default void onAudioConnected() {
    }
    default void onAudioDisconnected(int reason) {
    }
    default void onConnected() {
    }
    default void onDisconnected(int whyDisconnect, int channelMask, RDisconnectInfo info) {
    }
    default void onEventLoaded(REvent event) {
    }
    default void onFrameLoaded(int channel, RString name, RDateTime time, long frame, RSize size, RSize originalSize) {
    }
    default void onReceiveAudioData(byte[] data) {
    }
    default void onReceiveCrmRemoteControlResponse(RCRMResponse response) {
    }
    default void onReceiveFormatResult(int result) {
    }
    default void onReceivePasswordReissueAuthConfirmResponse(int result, RString first, RString second) {
    }
    default void onReceivePasswordReissueCancelResponse(int result, RString value) {
    }
    default void onReceivePasswordReissueResponse(int result, RString first, RString second) {
    }
    default void onReceivePasswordReissueStartResponse(int result, RString value, int count) {
    }
    default void onReceivePasswordReissueStatusResponse(int result, RString value, int first, int second) {
    }
    default void onReceivePasswordResetResponse(int result, int[] values) {
    }
    default void onReceivePasswordResetStartResponse(RString value) {
    }
    default void onReceivePtzAutoFocusBegin(int channel) {
    }
    default void onReceivePtzAutoFocusEnd(int channel) {
    }
    default void onReceivePtzPreset(int channel, RPtzPreset[] presets) {
    }
    default void onReceivePushEnabledResult(int result) {
    }
    default void onReceivePushEnabledStatus(boolean enabled) {
    }
    default void onReceiveRawProtocol(long data, int size) {
    }
    default void onReceiveReceivingAudioFormat(RAudioFormat format) {
    }
    default void onReceiveRemoteUpgradeDeviceCancel(int result, int cancelResult) {
    }
    default void onReceiveRemoteUpgradeDeviceCheck(int result, RUpgradeDevice[] devices) {
    }
    default void onReceiveRemoteUpgradeDeviceFileInfos(RUpgradeFile[] files) {
    }
    default void onReceiveRemoteUpgradeStatus(int result, int status, boolean finish, int percent) {
    }
    default void onReceiveResponseConfigurationCapability(RSetupAvailable available) {
    }
    default void onReceiveResponseGetRemoteConfiguration(long data, int size) {
    }
    default void onReceiveResponseGpbSetup(long data, int size) {
    }
    default void onReceiveResponseModifyGpbSetupResult(long data, int size) {
    }
    default void onReceiveResponseModifyRemoteConfiguration(long data, int size) {
    }
    default void onReceiveSelfGuardStatus(int status) {
    }
    default void onReceiveSendingAudioFormat(RAudioFormat format) {
    }
    default void onReceiveTwoFactorAuthenticationRegisterResult(int result, int registerResult) {
    }
    default void onReceiveTwoFactorAuthenticationVerificationResult(int result, int verificationResult) {
    }
    default void onReceiveUwbCommandResponse(long data, int size) {
    }
    default void onStatusLoaded(RStatus status) {
    }
}
