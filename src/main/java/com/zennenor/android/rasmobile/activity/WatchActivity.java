/*
 * Shows live video from one remote host and lets the user page cameras, change layouts, drive PTZ,
 * toggle audio and talk, trigger alarm outputs, capture snapshots and apply a smart filter.
 * onCreate resolves the host from intent extras, builds the view tree and connects session 1.
 * Connection and render callbacks are relayed through postMessage ids to handleMessage, which
 * applies camera counts, capabilities and stream state to the views. Control bar actions arrive in
 * onCommand, and updateControls recomputes which controls are enabled from page type, capability
 * bits and session permissions. The smart-filter fields (smartFilterOn, renderMode, quality) are
 * reset together on every layout change, and an idle timer is restarted on each touch release and
 * rotation.
 */
package com.zennenor.android.rasmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppFlags;
import com.zennenor.android.rasmobile.activity.control.BackwardDestination;
import com.zennenor.android.rasmobile.activity.control.PaneActionListener;
import com.zennenor.android.rasmobile.activity.control.PaneCommandHandler;
import com.zennenor.android.rasmobile.activity.control.TipManager;
import com.zennenor.android.rasmobile.activity.dialog.ChoiceDialog;
import com.zennenor.android.rasmobile.activity.dialog.ConfirmDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.InfoDialog;
import com.zennenor.android.rasmobile.activity.dialog.ListDialog;
import com.zennenor.android.rasmobile.activity.dialog.PaneSelectDialog;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector.TouchPoint;
import com.zennenor.android.rasmobile.activity.overlay.ChannelRegistry;
import com.zennenor.android.rasmobile.activity.overlay.ImageSaver;
import com.zennenor.android.rasmobile.activity.overlay.PagedLayout;
import com.zennenor.android.rasmobile.activity.overlay.ScrollDelegate;
import com.zennenor.android.rasmobile.activity.overlay.VideoLayout;
import com.zennenor.android.rasmobile.activity.overlay.VideoRoiDelegate;
import com.zennenor.android.rasmobile.activity.overlay.VideoScaleDelegate;
import com.zennenor.android.rasmobile.activity.smartfilter.DataUsageView;
import com.zennenor.android.rasmobile.activity.smartfilter.PtzHost;
import com.zennenor.android.rasmobile.activity.smartfilter.SmartFilterView;
import com.zennenor.android.rasmobile.activity.smartfilter.TitleVideoView;
import com.zennenor.android.rasmobile.activity.widget.AlarmOutDialog;
import com.zennenor.android.rasmobile.activity.widget.ControlBar;
import com.zennenor.android.rasmobile.activity.widget.TouchableButton;
import com.zennenor.android.rasmobile.redx.PaneStatus;
import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.tips.keys.TipKeys;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.FrameInfo;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.DeviceCapabilities;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.redx.RedxManager;
import com.zennenor.android.rasmobile.redx.RedxSession;
import com.zennenor.android.rasmobile.redx.VideoState;
import com.zennenor.android.rasmobile.util.PerfMonitor;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.watcher.CommandMapper;
import com.revo.android.revomobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Passed as the pane action listener to ControlBar.create and registered with RedxManager and the
 * renderer channel in onConnect; closeSession and onDestroy clear those registrations again.
 */
public class WatchActivity extends NetworkBaseActivity implements PaneActionListener, RRendererWrapper.RenderListener,
        RedxManager.Listener {

    private static final String TAG       = "WatchActivity";

    /**
     * Starts as the site list and is replaced from the BACKWARD_ACTIVITY_DESTINATION extra; only
     * the ANDROID_LAUNCHER value changes behaviour, making back and connection closing launch the
     * device home screen.
     */
    private BackwardDestination backwardDestination = BackwardDestination.SITE_LIST_ACTIVITY;

    private TitleVideoView      titleView           = null;
    private DataUsageView       dataUsageView       = null;
    private ControlBar          controlBar          = null;
    private View                spacerView          = null;

    /**
     * Empty until the first connection; ensureCameraIndices then fills it with 0..n-1 once. Its
     * length decides whether paging is offered and sizes the per-camera selection array in
     * updateSelectedCameras.
     */
    private int[]               cameraIndices       = new int[0];
    /**
     * Host-level capability flags copied from the connected-message bundle; audio and alarm-out
     * controls are enabled from them and then overridden by the session permissions.
     */
    private boolean             supportsAudio       = false;
    private boolean             supportsAlarmOut    = false;
    private boolean             supportsAlarmBeep   = false;

    /**
     * Extra audio channels on the host itself; when either is set, refreshSourceMode prefers host
     * (NVR) audio and updateControls enables audio on every layout, not just single view.
     */
    private boolean hasAudioIn = false;
    private boolean hasAudioOut = false;
    /**
     * Null while no talk session runs; switchToCamera and switchToNvr set it, the talk button uses
     * it to pick camera or NVR talk calls, and NVR mode keeps audio running across page changes.
     */
    private TouchableButton.Type currentMode = null;

    /**
     * Recomputed by updateControls from the first pane's video state, cleared while a snapshot is
     * being saved, and read when building both the options menu and the layout list dialog.
     */
    private boolean             captureAvailable            = false;
    private boolean             smartFilterAvailable        = false;
    private HostInfo            siteInfo                    = null;
    /**
     * Camera and layout requested by the intent; handleMessage falls back to camera 0 when the
     * index is past the camera count, and to a plain layout when the layout id is not valid.
     */
    private int                 initialCamera               = 0;
    /**
     * Pane that camera and PTZ commands from onCommand are sent to; -1 whenever PTZ dispatch is
     * disabled, otherwise the first pane of the current single-view page.
     */
    private int                 selectedPane                = -1;
    /**
     * Toggled by the PTZ mode command; while set, the smart filter menu action only shows a toast
     * and the video view keeps its scroll lock.
     */
    private boolean             ptzActive                   = false;
    /**
     * Armed when the first layout after connecting is a single view, and consumed by the first
     * onFrameInfo, which posts message 80160020 exactly once.
     */
    private boolean             pendingAudioStart           = false;
    /**
     * Only started, updated or stopped when AppFlags.perfEnabled is set; the data usage view shows
     * its last non-zero reading as the current speed.
     */
    private PerfMonitor         bandwidthMeter              = new PerfMonitor();

    /**
     * Camera that was current when a source switch was requested; the talk-stopped handler also
     * clears the indicators on it in case the view has since moved to another camera.
     */
    private int savedCamera = 0;

    /**
     * Push-to-talk button, hidden until switchToCamera or switchToNvr finds talk support, and
     * hidden again when talk stops.
     */
    private TouchableButton     touchableButton = null;

    private PaneCommandHandler  controlDelegate             = null;
    private VideoLayout         videoView                   = null;
    private VideoLayout.ScreenChangeListener screenListener = null;
    private VideoScaleDelegate  scaleDelegate               = null;
    private VideoRoiDelegate    roiDelegate                 = null;
    private ScrollDelegate      scrollDelegate              = null;
    private SmartFilterView.FilterListener rendererCallback = null;
    /**
     * Page type that was showing before a pane was opened in single view, so back can return to
     * it; -1 means there is nothing to return to and back leaves the screen.
     */
    private int                 lastPageType                = -1;
    private int                 initialLayout               = -1;
    /**
     * Tracks onRestored/onSuspended so onDestroy calls the base suspend step only while the screen
     * is still marked resumed.
     */
    private boolean             resumed                     = false;
    /**
     * Zero disables the idle timeout: every start and restart of idleTimer is guarded by a
     * non-zero value.
     */
    private int                 timeoutMinutes              = 0;
    private CountDownTimer      idleTimer;
    /**
     * Chooses which ratio toast the next toggle shows: false shows the screen-ratio toast and
     * flips to true, true shows the video-ratio toast and flips back.
     */
    boolean ratioToggle = false;
    Toast screenRatioToast;
    Toast videoRatioToast;

    /**
     * Runs on message 80160050 and does nothing unless connected with audio on. Without extra host
     * channels it goes straight to camera audio; in single view with a camera that can listen or
     * talk, the user picks between host and camera; otherwise host audio is used. Example:
     * hasAudioIn true on a four-pane page skips the dialog and calls switchToNvr.
     */
    private void refreshSourceMode() {
        if (RedxManager.getInstance().isConnected() && RedxManager.getInstance().isAudioOn()) {
            RedxSession redx = RedxManager.getInstance().getSession();
            int channel = RedxManager.getInstance().getCurrentCamera();
            if (!hasAudioIn && !hasAudioOut) {
                switchToCamera();
                return;
            }
            // page type 0 is the single view
            if (videoView.getPageType() == 0 && (redx.supportsListen(channel) || redx.supportsTalk(channel))) {
                ConfirmDialog.show(this, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onNvrSelected() {
                        switchToNvr();
                    }

                    @Override
                    public void onCameraSelected() {
                        switchToCamera();
                    }

                    @Override
                    public void onCancelled() {
                        if (RedxManager.getInstance().isAudioOn()) {
                            controlBar.performCommand(11213112);
                        }
                    }
                });
                return;
            }
            switchToNvr();
        }
    }

    /**
     * Listening and talking are enabled separately from the channel's own support; talk only shows
     * the push-to-talk button, and actual talking starts when the button is pressed.
     */
    private void switchToCamera() {
        currentMode = TouchableButton.Type.Camera;

        RedxSession redx = RedxManager.getInstance().getSession();
        int channel = RedxManager.getInstance().getCurrentCamera();

        if(redx.supportsListen(channel)) {
            controlBar.getAudioPanel().setListening(true);
            RedxManager.getInstance().setCameraListen(true);
            videoView.setListenIndicator(videoView.getFirstCameraInCurrentPage(), true);
        }
        if(redx.supportsTalk(channel)) {
            touchableButton.setType(currentMode);
            touchableButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Host-level counterpart of switchToCamera: it uses the extra-channel flags instead of
     * per-channel support and sets no per-camera listen indicator.
     */
    private void switchToNvr() {
        currentMode = TouchableButton.Type.NVR;

        if(hasAudioIn) {
            controlBar.getAudioPanel().setListening(true);
            RedxManager.getInstance().setNvrListen(true);
        }
        if(hasAudioOut) {
            touchableButton.setType(currentMode);
            touchableButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the callback objects that initViews hands to the video view and control bar, so it
     * must run before initViews; the fields it assigns are read there directly.
     */
    private void initListeners() {
        screenListener = new VideoLayout.ScreenChangeListener() {

            @Override
            public void onPaneSelected(int pane) {
                if (isFinishing()) {
                    return;
                }

                if (videoView.getPageType() == 0) {
                    videoView.toggleExpanded();
                    return;
                }
                // need to stop audio for video paging
                if (RedxManager.getInstance().isAudioOn() && currentMode != TouchableButton.Type.NVR) {
                    controlBar.performCommand(11213112);
                }
                lastPageType = videoView.getPageType();
                videoView.updatePage(0, pane);
            }

            @Override
            public void onRatioToggleRequested(int layoutId, int cameraIndex) {
                if (isFinishing()) {
                    return;
                }

                int videoType = RedxManager.getInstance().getSession().getVideoState(cameraIndex).value();
                if (videoType == 1) {
                    if (ratioToggle) {
                        videoRatioToast.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoRatioToast.cancel();
                            }
                        }, 500);
                        ratioToggle = false;
                    } else {
                        screenRatioToast.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                screenRatioToast.cancel();
                            }
                        }, 500);
                        ratioToggle = true;
                    }
                    videoView.toggleAspectRatio();
                }
            }

            @Override
            public void onPageChanged(final int pageType, final int page, final boolean changed) {
                if (isFinishing()) {
                    return;
                }

                // Audio stays on only if the single view still shows the camera audio was started
                // on, or if audio is in NVR mode.
                boolean currentActive = (pageType == 0 && page == RedxManager.getInstance().getCurrentCamera());
                // need to stop audio
                if (controlBar.isAudioSelected() && !currentActive && RedxManager.getInstance().isAudioOn()
                        && currentMode != TouchableButton.Type.NVR) {
                    controlBar.performCommand(11213112);
                }

                // The camera selection is sent 150 ms after the page change rather than at once,
                // unless the screen is closing by then (its video view is released).
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            updateSelectedCameras();
                        }
                    }
                }, 150);
                // Controls are refreshed at once, while the camera selection sent to the host
                // follows 150 ms later from the handler above.
                refreshControls();
            }

            @Override
            public void onOptionsRequested(int layoutId) {
                if (isFinishing()) {
                    return;
                }
                if (ScreenUtil.isPortrait()) {
                    return;
                }
                if (AppFeatures.DisplayFeatures.isLayoutMenuEnabled() == false) {
                    return;
                }

                // Example: live-only host with capture available, no smart filter, four cameras
                // with page types 0 and 1, and audio available gives rows Capture, layout 0,
                // layout 1, Audio and the map {0:1010, 1:0, 2:1, 3:11213112}.
                final List<String> choiceList = new ArrayList<String>();
                final TreeMap<Integer, Integer> choiceMap = new TreeMap<Integer, Integer>();

                // Menu-restricted sessions skip the search, capture and smart filter rows but
                // still get layout and audio rows.
                if (WatchActivity.this.isMenuRestricted() == false) {
                    if (RedxManager.getInstance().isLiveOnly() == false) {
                        choiceList.add(AppFeatures.Texts.getSearchTitle());
                        choiceMap.put(choiceList.size() - 1, 1000);
                    }
                    if (captureAvailable) {
                        choiceList.add(getString(R.string.RS_CAPTURE));
                        choiceMap.put(choiceList.size() - 1, 1010);
                    }
                    if (AppFeatures.AppSettings.supportsSmartFilter() && smartFilterAvailable) {
                        choiceList.add(!smartFilterOn ? getString(R.string.RS_SMART_FILTER) : getString(R.string.RS_SMART_FILTER)
                                + " " + getString(R.string.RS_OFF));
                        choiceMap.put(choiceList.size() - 1, 1020);
                    }
                }

                // Layout rows are offered only when there is more than one camera, since a single
                // camera has nothing to page.
                if (cameraIndices.length > 1) {
                    for (int pageType : videoView.getAvailablePageTypes()) {
                        choiceList.add(PagedLayout.LayoutHelper.getLayoutName(WatchActivity.this, pageType));
                        choiceMap.put(choiceList.size() - 1, pageType);
                    }
                }
                if (controlBar.isAudioAvailable()) {
                    choiceList.add(getString(R.string.RS_AUDIO));
                    choiceMap.put(choiceList.size() - 1, 11213112);
                }

                final int choiceLength = choiceList.size();

                // With no rows the long press does nothing and no dialog is shown.
                if (choiceLength == 0) {
                    return;
                }
                String[] choiceArray = choiceList.toArray(new String[choiceLength]);
                ListDialog.show(WatchActivity.this, choiceArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every row was added together with its map entry, so the lookup by row
                        // index always finds an id.
                        int id = choiceMap.get(which);
                        if (id == 1000 || id == 1010 || id == 1020) {
                            handleMenuAction(id);
                        } else if (id == 11213112) {
                            onCommand(id, null);
                        } else {
                            switch (id) {
                            case 0:
                            case 1:
                            case 2:
                            // Picking a layout clears the region of interest and smart-filter
                            // state before switching, matching the control bar's layout commands
                            // in onCommand.
                            case 3: {
                                roiDelegate.reset();
                                smartFilterOn = false;
                                quality = 100;
                                renderMode = 0;

                                applyPageType(id);
                                break;
                            }
                            default:
                                break;
                            }
                        }
                        // The list dialog is dismissed after every choice, including ids the
                        // switch ignores.
                        DialogManager.getInstance().dismiss();
                    }
                });
            }
        };

        // Handler the control bar uses for pane-level actions; every method targets the first pane
        // or camera of the current page, which in single view is the only one.
        controlDelegate = new PaneCommandHandler() {

            @Override
            public boolean releaseCommand() {
                int selectedPane = videoView.getFirstPaneInCurrentPage();
                return RedxManager.getInstance().sendCameraCommand(selectedPane, 8, 0);
            }

            @Override
            public boolean toggleView() {
                videoView.toggleExpanded();
                return true;
            }

            @Override
            public boolean sendMotion(RMotionCommand command) {
                int selectedCamera = videoView.getFirstCameraInCurrentPage();
                command.setScreenSize(videoView.getScreenWidth(), videoView.getScreenHeight());
                return RedxManager.getInstance().sendMotionCommand(selectedCamera, command);
            }

            @Override
            public boolean sendCommand(int commandId, boolean isRepeatAction, PaneActionListener callback) {
                int selectedPane = videoView.getFirstPaneInCurrentPage();
                if (commandId != getActiveCommand()) {
                    Bundle data = new Bundle();
                    data.putBoolean("REPEAT", true);
                    callback.onCommand(toCommandEvent(commandId), data);
                }
                boolean applied = RedxManager.getInstance().sendCameraCommand(selectedPane, commandId, isRepeatAction ? 1 : 0);
                if (applied) {
                    setCurrentCommand(isRepeatAction ? commandId : -1);
                    setOneShotCommand(isRepeatAction ? -1 : commandId);
                }
                return applied;
            }

            @Override
            public boolean sendPtzCommand(int commandId, boolean isRepeatAction, PaneActionListener callback) {
                int selectedPane = videoView.getFirstPaneInCurrentPage();
                // Unlike sendCommand, this sends first and notifies the callback afterwards.
                // The callback is notified whether or not the send was applied.
                boolean applied = RedxManager.getInstance().sendPtzCommand(selectedPane, commandId, isRepeatAction ? 1 : 0);
                if (commandId != getActiveCommand()) {
                    Bundle data = new Bundle();
                    data.putBoolean("REPEAT", true);
                    callback.onCommand(toCommandEvent(commandId), data);
                }
                if (applied) {
                    setCurrentCommand(isRepeatAction ? commandId : -1);
                    setOneShotCommand(isRepeatAction ? -1 : commandId);
                }
                return applied;
            }

            @Override
            public void stopRepeat(PaneActionListener callback) {
                Bundle data = new Bundle();
                data.putBoolean("REPEAT", false);
                callback.onCommand(toCommandEvent(getActiveCommand()), data);
            }
        };

        // Pinch and drag gestures become motion commands for the first camera of the page; the
        // screen size travels with each command so the host can scale the positions.
        scaleDelegate = new VideoScaleDelegate() {
            @Override
            public boolean onScaleGesture(TouchPoint previousStart, TouchPoint previousEnd) {
                int selectedCamera = videoView.getFirstCameraInCurrentPage();
                RMotionCommand command = RMotionCommand.createMove(previousStart.getPosition(), previousEnd.getPosition());
                command.setScreenSize(videoView.getScreenWidth(), videoView.getScreenHeight());
                return RedxManager.getInstance().sendMotionCommand(selectedCamera, command);
            }

            @Override
            public boolean reset() {
                int selectedCamera = videoView.getFirstCameraInCurrentPage();
                RMotionCommand command = RMotionCommand.createStop();
                videoView.setScrollLock(false);
                return RedxManager.getInstance().sendMotionCommand(selectedCamera, command);
            }

            @Override
            public boolean onScaleEnd() {
                if (videoView.isScaled() == false && smartFilterOn == false) {
                    videoView.setScrollLock(false);
                    updateControls(false);
                    return true;
                }
                return false;
            }
        };
        rendererCallback = new SmartFilterView.FilterListener() {
            @Override
            public void onModeSelected(int renderMode) {
                if (renderMode == -1) {
                    RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), -1);
                } else if (renderMode == 0) {
                    RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), 0);
                } else if (renderMode == 1) {
                    RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), 1);
                } else {
                    RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), 2);
                }
                WatchActivity.this.renderMode = renderMode;
            }
            @Override
            public void onStrengthChanged(int quality) {
                RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), renderMode);
                RRendererWrapper.getInstance().setFilterLevel(videoView.getChannelId(), (byte) quality);
                WatchActivity.this.quality = quality;
            }
            @Override
            public void onRoiOff() {
                RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), renderMode);
                RRendererWrapper.getInstance().setFilterLevel(videoView.getChannelId(), (byte) quality);
                RRendererWrapper.getInstance().setRoi(videoView.getChannelId(), 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
                videoView.applyFilter(RedxManager.getInstance().getCurrentCamera());
            }
            @Override
            public void onReset() {
                videoView.closeFilter(RedxManager.getInstance().getCurrentCamera());
                videoView.refreshFilter(RedxManager.getInstance().getCurrentCamera());
            }
        };
        // Every method returns false; reset also sets filter mode -1, which is the value used
        // elsewhere for the filter being off.
        roiDelegate = new VideoRoiDelegate() {
            @Override
            public boolean reset() {
                videoView.setScrollLock(false);
                videoView.resetRoi();
                RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), -1);
                return false;
            }
            @Override
            public boolean onRoiSelected(float x1, float y1, float x2, float y2, int width, int height) {
                float aspectRatio = (float) width / height;
                RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), renderMode);
                RRendererWrapper.getInstance().setFilterLevel(videoView.getChannelId(), (byte) quality);
                RRendererWrapper.getInstance().setRoi(videoView.getChannelId(), 0, x1, y1, x2 - x1, y2 - y1, aspectRatio);
                return false;
            }
            @Override
            public boolean onRoiRestored() {
                RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), renderMode);
                RRendererWrapper.getInstance().setFilterLevel(videoView.getChannelId(), (byte) quality);
                return false;
            }
        };

        // While the video is dragged all bar controls are hidden and disabled; when dragging stops
        // they are re-enabled with the same capability and permission rules updateControls uses,
        // without the per-bit PTZ setup.
        scrollDelegate = new ScrollDelegate() {
            @Override
            public boolean onScrollStopped() {
                boolean hasPtz = RedxManager.getInstance().getSession().getPtzCapabilities(videoView.getChannelId(),
                        videoView.getFirstCameraInCurrentPage()) != 0;
                // Advanced PTZ is offered only in single view and only if the first camera reports
                // any PTZ capability bit.
                boolean advancedPtzEnabled = (hasPtz && videoView.getPageType() == 0);
                videoView.setScrollLock(false);
                controlBar.setControlsVisible(true);
                controlBar.setPtzState(advancedPtzEnabled, advancedPtzEnabled);
                controlBar.setAudioEnabled(supportsAudio
                        && RedxManager.getInstance().getSession().hasAudio(videoView.getFirstPaneInCurrentPage()));
                controlBar.setAlarmOutEnabled(supportsAlarmOut || supportsAlarmBeep);
                // The session permission checks come after the capability flags, so a denied
                // permission always wins over device support.
                if(!RedxManager.getInstance().isAlarmOutAllowed()) {
                    controlBar.setAlarmOutEnabled(false);
                }
                if(!RedxManager.getInstance().isAudioAllowed()) {
                    controlBar.setAudioEnabled(false);
                }
                controlBar.setPagingEnabled(cameraIndices.length > 1);
                // Next page is enabled only when one page holds fewer panes than there are
                // cameras; example: 4 panes and 9 cameras gives true, 16 panes and 9 cameras gives
                // false.
                controlBar.setNextPageEnabled(cameraIndices.length > 1 ? videoView.getPaneCapacityInCurrentPage() < cameraIndices.length
                        : false);
                return false;
            }
            @Override
            public boolean onScrollStarted() {
                controlBar.setControlsVisible(false);
                controlBar.setPtzState(false, true);
                controlBar.setAudioEnabled(false);
                controlBar.setAlarmOutEnabled(false);
                controlBar.setPagingEnabled(false);
                controlBar.setNextPageEnabled(false);
                return false;
            }
        };
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data, and 3 for anything else, including no active
     * network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }
        return 3;
    }

    @Override
    protected ViewGroup createTitleView() {
        titleView = new TitleVideoView(this);
        titleView.setId(11210100);
        titleView.setOnTitleVideoListener(new TitleVideoView.TitleVideoListener() {
            @Override
            public void onCloseRequested() {
                if (BaseActivity.hasPreviousActivity() == false) {
                    Intent intent = new Intent(WatchActivity.this, BaseActivity.getHomeActivityClass());
                    startActivity(intent);
                }
                disconnect(1);
                finish();
            }

            @Override
            public void onInfoRequested() {
                new InfoDialog(WatchActivity.this).show();
            }
        });
        return titleView;
    }

    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setActionBarVisible(true);
            if(timeoutMinutes != 0) {
                idleTimer.cancel();
                idleTimer.start();
            }

            videoView.setOnLongClickListener(null);
            dataUsageView.setVisibility(View.VISIBLE);

            spacerView.setVisibility(View.VISIBLE);
            controlBar.setOrientation(newConfig.orientation);
            // touchableButton
            RelativeLayout.LayoutParams tbParams = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(192.0F),
                    LayoutParams.WRAP_CONTENT);
            tbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tbParams.setMargins(0, 0, 0, ScreenUtil.dpToPx(ControlBar.getFixedHeight()));
            touchableButton.setLayoutParams(tbParams);

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setActionBarVisible(false);
            if(timeoutMinutes != 0) {
                idleTimer.cancel();
                idleTimer.start();
            }

            dataUsageView.setVisibility(View.GONE);
            spacerView.setVisibility(View.GONE);
            controlBar.setOrientation(newConfig.orientation);
            // touchableButton
            RelativeLayout.LayoutParams tbParams = new RelativeLayout.LayoutParams(ScreenUtil.dpToPx(192.0F),
                    LayoutParams.WRAP_CONTENT);
            tbParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
            tbParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
            tbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tbParams.setMargins(0, 0, ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(15.0F));

            touchableButton.setLayoutParams(tbParams);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the host from the extras by HOST_INFO_TYPE: a layout group, a stored device, the
        // temporal device, or a client link looked up as a device that also sets isG2Client. An
        // unknown or absent type leaves siteInfo null and the screen finishes.
        super.onCreate(savedInstanceState);

        initListeners();

        if (getIntent() != null) {
            Bundle data = getIntent().getExtras();
            if (data != null) {
                String key = data.getString("SITE_INFO_SITEKEY");
                initialCamera = data.getInt("INITIAL_CAMERA", 0);
                initialLayout = data.getInt("INITIAL_LAYOUT", -1);
                if (HostInfo.HostType.LAYOUT.name().equalsIgnoreCase(data.getString("HOST_INFO_TYPE"))) {
                    siteInfo = SiteGroupRepository.getInstance().getGroup(key);
                } else if (HostInfo.HostType.DEVICE.name().equalsIgnoreCase(data.getString("HOST_INFO_TYPE"))) {
                    siteInfo = SiteRepository.getInstance().findSite(key);
                } else if (HostInfo.HostType.TEMPORAL_DEVICE.name().equalsIgnoreCase(data.getString("HOST_INFO_TYPE"))) {
                    siteInfo = TemporalSiteInfo.getInstance().getSiteInfo();
                } else if (HostInfo.HostType.G2CLIENT_URI.name().equalsIgnoreCase(data.getString("HOST_INFO_TYPE"))) {
                    siteInfo = SiteRepository.getInstance().findSite(key);
                    isG2Client = true;
                }
                // A missing key reads as 0 through getInt before fromInt maps it.
                backwardDestination = BackwardDestination.fromInt(data.getInt("BACKWARD_ACTIVITY_DESTINATION"));
            }
        }

        // initViews runs before connect so videoView, controlBar and dataUsageView exist before
        // any session callback uses them. Temporal hosts get an empty title.
        if (siteInfo != null) {
            initViews();
            titleView.setText(!siteInfo.isTemporal() ? siteInfo.getSiteKey() : "");
            connect(this, 1, siteInfo);
            // Only device hosts provide network and site speeds to the base class; the site speed
            // is looked up by the device's host id.
            if (siteInfo.getHostType() == HostInfo.HostType.DEVICE) {
                setNetworkInfoProvider(new NetworkBaseActivity.NetworkInfoProvider() {
                    @Override
                    public int getNetworkSpeed() {
                        return RCore.getInstance().getNetworkSpeed();
                    }
                    @Override
                    public int getSiteSpeed() {
                        return RCore.getInstance().getSiteSpeed(((SiteInfo) siteInfo).getHostId());
                    }
                });
            }
        } else {
            // No such host (e.g. a link to a deleted site): there is nothing to show.
            finish();
        }
    }

    @Override
    public void onStreamReady() {
        postMessage(80160010, null);
    }

    @Override
    public void onSwitchRequested() {
        savedCamera = RedxManager.getInstance().getCurrentCamera();
        postMessage(80160050, null);
    }

    @SuppressLint("NewApi")
    protected void initViews() {
        RelativeLayout frame = new RelativeLayout(this);
        if(AppFeatures.DisplayFeatures.useBackgroundImage() && !AppFeatures.DisplayFeatures.isBackgroundDisabled()) {
            frame.setBackgroundColor(Color.TRANSPARENT);
            frame.setBackgroundResource(R.drawable.live_p_back);
        } else {
            frame.setBackgroundColor(Color.BLACK);
        }
        setContentView(frame);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        spacerView = new View(this);
        spacerView.setId(99);
        spacerView.setBackgroundColor(Color.TRANSPARENT);

        // Spacer height is the control bar's fixed height in dp times the screen density; a fixed
        // height of 50 at density 2.0 gives 100 px.
        LayoutParams controlParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (ControlBar.getFixedHeight() * metrics.density));
        controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frame.addView(spacerView, controlParams);

        RelativeLayout paneGroup = new RelativeLayout(this);
        LayoutParams paneGroupParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        paneGroupParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paneGroupParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The pane group sits above the spacer, so in portrait the video never runs under the
        // control bar.
        paneGroupParams.addRule(RelativeLayout.ABOVE, 99);
        frame.addView(paneGroup, paneGroupParams);

        LayoutParams panesParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        panesParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The render channel is acquired and registered before the VideoLayout is built on it.
        int channelId = ChannelRegistry.getInstance().allocate(this);
        RRendererWrapper.getInstance().prepareChannel(channelId);
        videoView = new VideoLayout(channelId, this);
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setOnVideoScreenChangedListener(screenListener);
        videoView.setFilterListener(RedxManager.getInstance().getCurrentCamera(), rendererCallback);
        videoView.setVideoScaleDelegate(scaleDelegate);
        videoView.setVideoRoiDelegate(roiDelegate);
        videoView.setVideoScrollDelegate(scrollDelegate);
        paneGroup.addView(videoView, panesParams);

        final RelativeLayout buttonLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams buttonParamsNow = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonParamsNow.addRule(RelativeLayout.CENTER_IN_PARENT);
        paneGroup.addView(buttonLayout, buttonParamsNow);

        // touchableButton
        RelativeLayout.LayoutParams tbParams = new LayoutParams(ScreenUtil.dpToPx(192.0F), LayoutParams.WRAP_CONTENT);
        tbParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (ScreenUtil.isPortrait()) {
            tbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            tbParams.setMargins(0, 0, 0, (int) (ControlBar.getFixedHeight() * metrics.density));
        } else {
            tbParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
            tbParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
            tbParams.setMargins(0, 0, ScreenUtil.dpToPx(15.0F), ScreenUtil.dpToPx(15.0F));
        }

        touchableButton = new TouchableButton(this);
        touchableButton.setVisibility(View.GONE);
        touchableButton.setLayoutParams(tbParams);

        // talkButtonListener is a field initializer, so it already exists when onCreate reaches
        // this line.
        touchableButton.setOnTouchableButtonListener(talkButtonListener);
        paneGroup.addView(touchableButton);

        RelativeLayout.LayoutParams controlBarParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controlBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The control bar gets this activity as its command listener, the overlay layout for its
        // floating buttons, and controlDelegate for pane commands.
        controlBar = ControlBar.create(this, this, buttonLayout, controlDelegate);

        frame.addView(controlBar, controlBarParams);

        dataUsageView = new DataUsageView(this);
        dataUsageView.setDataUsageUpdateDelegate(new DataUsageView.DataUsageUpdateDelegate() {
            // Keeps the last non-zero meter reading so the shown speed does not drop to zero
            // between samples.
            private float bitrate = 0.0F;
            private RNetworkUsage usage = new RNetworkUsage();

            @Override
            public long getReceivedBytes() {
                // Fills the reused usage object; when the manager reports no data the total reads
                // as 0.
                if (RedxManager.getInstance().getNetworkUsage(usage)) {
                    return usage.getTotalBytes();
                }
                return 0L;
            }

            @Override
            public float getSpeed() {
                float perfValue = bandwidthMeter.getValue();
                if (perfValue != 0.0F) {
                    bitrate = perfValue;
                }
                return bitrate;
            }

            @Override
            public int getConnectionCount() {
                if (siteInfo.getHostType() == HostInfo.HostType.DEVICE) {
                    SiteInfo device = (SiteInfo) siteInfo;
                    if (device.usesRelay()) {
                        return RCore.getInstance().getConnectionCount();
                    } else {
                        return 1;
                    }
                }
                return 0;
            }
        });

        // The usage tip is registered once here; tapping the usage bar shows it unless it is
        // already shown.
        TipManager usageManager = TipManager.getInstance();
        usageManager.register(TipKeys.TARGET, TipKeys.MESSAGE);
        dataUsageView.setClickable(true);
        dataUsageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipManager usageManager = TipManager.getInstance();
                if (usageManager.isShown(TipKeys.TARGET)) {
                    return;
                }
                usageManager.show(TipKeys.TARGET);
            }

        });

        LayoutParams usageViewParams = new LayoutParams(ScreenUtil.getDataUsageWidth(), ScreenUtil.dpToPx(20.0F));
        usageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        usageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        frame.addView(dataUsageView, usageViewParams);

        if (!ScreenUtil.isPortrait()) {
            // not show actionBar but the action is available
            setActionBarVisible(false);

            dataUsageView.setVisibility(View.GONE);

            spacerView.setVisibility(View.GONE);
            controlBar.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            // show actionBar
            dataUsageView.setVisibility(View.VISIBLE);

            spacerView.setVisibility(View.VISIBLE);
            videoView.setOnLongClickListener(null);
            controlBar.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        timeoutMinutes = AppSession.getInstance().getIdleTimeoutMinutes();
        // Total time is minutes times 60,000 ms with a 1 s tick that does nothing; example: 5
        // minutes gives 300,000 ms.
        idleTimer = new CountDownTimer(timeoutMinutes * 60 * 1000, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 2 = mobile network
                if (getNetworkType(getBaseContext()) == 2) {
                    disconnect(1);
                    setResult(11218126);
                    finish();
                } else {
                    if(timeoutMinutes != 0) {
                        idleTimer.cancel();
                        idleTimer.start();
                    }
                }
            }
        };

        // Both toasts are made once and reused by onRatioToggleRequested, which shows and cancels
        // the same instances.
        screenRatioToast = Toast.makeText(getBaseContext(), R.string.RS_SCREEN_RATIO, Toast.LENGTH_SHORT);
        videoRatioToast = Toast.makeText(getBaseContext(), R.string.RS_VIDEO_RATIO, Toast.LENGTH_SHORT);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isFinishing()) {
            disconnect(1);
            finish();
        }
    }

    /**
     * Set for client-link hosts; on connect it lets a requested camera past the camera count reset
     * both the requested layout and camera.
     */
    private boolean isG2Client = false;

    /**
     * Recomputes every control-bar state from the page type, the first pane and the capabilities.
     * With dismiss true (the view is zoomed) the bar is hidden and paging, audio and PTZ are
     * forced off. Audio parses as hasAudioIn || hasAudioOut || (single view && supportsAudio &&
     * pane audio); example: a four-pane page with only supportsAudio gives false.
     */
    private void updateControls(boolean dismiss) {
        boolean singleVideo = videoView.getPageType() == 0;
        int firstPane = videoView.getFirstPaneInCurrentPage();

        boolean pagingEnabled = cameraIndices.length > 1;
        boolean nextPageEnabled = cameraIndices.length > 1 ? videoView.getPaneCapacityInCurrentPage() < cameraIndices.length
                : false;
        boolean audioEnabled = hasAudioIn || hasAudioOut || singleVideo && supportsAudio
                && RedxManager.getInstance().getSession().hasAudio(firstPane);

        // Capture and smart filter need a single view whose first pane reports VideoState.ACTIVE;
        // on multi-pane pages both are off.
        if(singleVideo) {
            boolean videoSourceAvailable = RedxManager.getInstance().getSession().getVideoState(firstPane) == VideoState.ACTIVE;
            captureAvailable = videoSourceAvailable;
            smartFilterAvailable = videoSourceAvailable;
        } else {
            captureAvailable = false;
            smartFilterAvailable = false;
        }

        if (!pagingEnabled) {
            controlBar.closePaging();
        }

        if (dismiss) {
            controlBar.setControlsVisible(false);
            singleVideo = false;
            pagingEnabled = false;
            nextPageEnabled = false;
            audioEnabled = false;
        } else {
            controlBar.setControlsVisible(true);
        }
        controlBar.setPagingEnabled(pagingEnabled);
        controlBar.setNextPageEnabled(nextPageEnabled);
        controlBar.setAudioEnabled(audioEnabled);

        // The page count is shown only when the bar's counter is visible; otherwise paging is
        // switched back off even though more than one camera exists.
        if (pagingEnabled) {
            if (controlBar.isPageCounterShown()) {
                controlBar.setPageCount(cameraIndices.length);
                controlBar.setPagingEnabled(true);
            } else {
                controlBar.setPagingEnabled(false);
            }
        }

        // PTZ dispatch needs a visible bar, single view, a session and at least one capability bit
        // for the first pane; otherwise every PTZ control is cleared and selectedPane is -1 so
        // commands have no target.
        RedxSession redx = RedxManager.getInstance().getSession();
        boolean dispatchEnabled = !dismiss && singleVideo && redx != null
                && redx.getPtzCapabilities(videoView.getChannelId(), firstPane) != 0;
        if (redx == null || !dispatchEnabled) {
            pendingUpdate.setPendingUpdate(false, -1);
            selectedPane = -1;
            controlBar.setPtzState(false, false);
            controlBar.setPtzSupport(false, false, false);
            controlBar.setRadialEnabled(false);
            controlBar.setAuxEnabled(false);
            controlBar.setFocusEnabled(false);
            controlBar.setExposureEnabled(false);
            controlBar.setLinearEnabled(false);
            controlBar.setZoomEnabled(false);
        } else {
            selectedPane = firstPane;
            int deviceSupport = redx.getPtzCapabilities(videoView.getChannelId(), selectedPane);
            // Capability bits: 0x1 radial, 0x2 linear, 0x200 iris (which also enables radial and
            // linear), 0x20 aux, 0x4 focus, 0x8 exposure, 0x100 zoom. Example: 0x105 gives radial,
            // focus and zoom with iris off.
            int radialBit = deviceSupport & 0x1;
            boolean radialSupported = radialBit != 0 || (deviceSupport & 0x200) != 0;
            int linearBit = deviceSupport & 0x2;
            boolean linearSupported = linearBit != 0 || (deviceSupport & 0x200) != 0;
            int irisBit = deviceSupport & 0x200;
            boolean irisSupported = irisBit != 0;
            // An iris-capable camera disables the smart filter and rebuilds the options menu so
            // its entry disappears.
            if (irisSupported) {
                smartFilterAvailable = false;
                invalidateOptionsMenu();
            }
            controlBar.setPtzSupport(radialSupported, linearSupported, irisSupported);
            controlBar.setRadialEnabled(radialSupported);
            int auxBit = deviceSupport & 0x20;
            controlBar.setAuxEnabled(auxBit != 0);
            int focusBit = deviceSupport & 0x4;
            controlBar.setFocusEnabled(focusBit != 0);
            int exposureBit = deviceSupport & 0x8;
            controlBar.setExposureEnabled(exposureBit != 0);
            controlBar.setLinearEnabled(linearSupported);
            int zoomBit = deviceSupport & 0x100;
            controlBar.setZoomEnabled(zoomBit != 0);

            // For iris cameras the PTZ button stays in its current state until a frame from this
            // pane arrives; onFrameInfo then enables it through pendingUpdate. With the smart
            // filter on, PTZ shows but its buttons stay off.
            if (irisSupported) {
                pendingUpdate.setPendingUpdate(true, firstPane);
            } else if (smartFilterOn) {
                pendingUpdate.setPendingUpdate(false, -1);
                controlBar.setPtzState(true, false);
            } else {
                pendingUpdate.setPendingUpdate(false, -1);
                // Focus, exposure and zoom only count towards enabling the PTZ buttons when
                // extended PTZ support is turned on.
                boolean buttonState = radialBit != 0 || auxBit != 0 || linearBit != 0 || irisBit != 0
                        || AppFeatures.AppSettings.isExtendedPtzSupported() && (focusBit != 0 || exposureBit != 0 || zoomBit != 0);
                controlBar.setPtzState(true, buttonState);
            }
        }

        // Alarm out follows the host flags unless the bar is dismissed, and the permission checks
        // below override both alarm out and audio.
        controlBar.setAlarmOutEnabled(dismiss ? false : supportsAlarmOut || supportsAlarmBeep);
        if (!RedxManager.getInstance().isAlarmOutAllowed()) {
            controlBar.setAlarmOutEnabled(false);
        }
        if (!RedxManager.getInstance().isAudioAllowed()) {
            controlBar.setAudioEnabled(false);
        }

        // The action bar is refreshed last so it reflects the capture and smart filter flags
        // computed above.
        refreshActionBar();
    }

    /**
     * One-shot trigger that enables the PTZ buttons when the first frame from a chosen pane
     * arrives. getAndSet clears the flag as it fires, so each arming fires at most once; example:
     * armed for pane 2, a frame from pane 1 is ignored, the first from pane 2 enables the buttons,
     * later ones do nothing. The view change is posted with runOnUiThread.
     */
    private class PendingUpdate {
        private AtomicBoolean pendingFlag = new AtomicBoolean(false);
        private AtomicInteger pendingPane = new AtomicInteger(-1);

        public void applyPendingUpdate(int paneId) {
            if (pendingPane.get() != paneId) {
                return;
            }
            if (pendingFlag.getAndSet(false)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controlBar.setPtzState(true, true);
                    }
                });
            }
        }

        public void setPendingUpdate(boolean active, int pane) {
            // The pane is stored before the flag, so a frame check that sees the flag also
            // compares against the new pane.
            pendingPane.set(pane);
            pendingFlag.set(active);
        }
    }

    private PendingUpdate pendingUpdate = new PendingUpdate();
    /**
     * quality is the filter level, reset to 100 on every layout change; renderMode -1 is the value
     * the filter is switched off with, 0 the mode the smart filter menu switches on with.
     */
    private int quality = 100;
    private int renderMode = -1;

    /**
     * A zoomed view counts as dismissed, so controls stay hidden while zoomed.
     */
    private void refreshControls() {
        updateControls(videoView.isScaled());
    }

    /**
     * Identity mapping from pane order to camera index, filled only while empty; example: 4
     * cameras gives [0, 1, 2, 3]. A reconnect keeps the array already built.
     */
    private void ensureCameraIndices(int cameraCount) {
        if (cameraIndices.length == 0) {
            cameraIndices = new int[cameraCount];
            for (int i = 0; i < cameraCount; i++) {
                cameraIndices[i] = i;
            }
        }
    }

    /**
     * Shared by the options menu and the long-press list for ids 1000, 1010 and 1020; any other id
     * returns false so onOptionsItemSelected falls through to the base class.
     */
    private boolean handleMenuAction(int menuIndex) {
        switch (menuIndex) {
        case 1000: { // search
            // With a site key the search screen opens for the same host (temporal hosts passed as
            // TEMPORAL_DEVICE) with no initial camera or layout; without one the home activity
            // opens instead.
            String siteKey = (siteInfo != null) ? siteInfo.getSiteKey() : "";
            Intent intent;
            if (siteKey.length() > 0) {
                int selectedCamera = videoView.getFirstCameraInCurrentPage();
                intent = new Intent(this, SearchActivity.class);
                Bundle data = new Bundle();
                data.putString("SITE_INFO_SITEKEY", siteKey);

                HostInfo.HostType type = (siteInfo.isTemporal()) ? HostInfo.HostType.TEMPORAL_DEVICE : siteInfo
                        .getHostType();
                data.putString("HOST_INFO_TYPE", type.name());

                data.putInt("INITIAL_CAMERA", -1);
                data.putInt("INITIAL_LAYOUT", -1);
                intent.putExtras(data);
            } else {
                intent = new Intent(this, getHomeActivityClass());
            }
            // Delegates are reset and nulled and the video released before leaving, so onDestroy
            // finds them null and does not reset them a second time.
            if (scaleDelegate != null) {
                scaleDelegate.reset();
                scaleDelegate = null;
            }
            if (roiDelegate != null) {
                roiDelegate.reset();
                roiDelegate = null;
            }
            videoView.release();
            startActivity(intent);
            disconnect(1);
            finish();
            return true;
        }
        case 1010: { // capture
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
            builder.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
            builder.setPositiveButton(R.string.RS_OK, null);

            // The dialog built above is handed to checkPermission with request code 1010; when
            // storage access is granted later, onRequestPermissionsResult calls saveSnapshot for
            // that code.
            boolean granted = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1010, builder.create());
            if (granted)
                saveSnapshot();

            return true;
        }
        case 1020: { // smart filter
            Resources res = getResources();

            // The smart filter cannot be toggled while PTZ mode is active; only a toast is shown.
            if (ptzActive) {
                Toast.makeText(videoView.getContext(), "PTZing...", Toast.LENGTH_SHORT).show();
                return true;
            }

            // Turning on locks scrolling and applies mode 0 with the current level; turning off
            // unlocks, sets mode -1 and clears the region.
            if (smartFilterOn == false) {
                videoView.setScrollLock(true);
                renderMode = 0;

                RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), renderMode);
                RRendererWrapper.getInstance().setFilterLevel(videoView.getChannelId(), (byte) quality);
            } else {
                videoView.setScrollLock(false);
                renderMode = -1;
                RRendererWrapper.getInstance().setFilterMode(videoView.getChannelId(), renderMode);
                videoView.resetRoi();
            }
            smartFilterOn = !smartFilterOn;
            videoView.setSmartFilterMode(smartFilterOn);

            // In landscape an active filter hides PTZ; otherwise PTZ is restored only if the first
            // camera has any capability bit, and left unchanged if it has none.
            if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && smartFilterOn == true) {
                controlBar.setPtzState(false, false);
            } else {
                boolean hasPtz = RedxManager.getInstance().getSession().getPtzCapabilities(videoView.getChannelId(),
                        videoView.getFirstCameraInCurrentPage()) != 0;
                if (hasPtz) {
                    controlBar.setPtzState(true, true);
                }
            }
            // The filter listener is re-attached for the current camera after every toggle.
            videoView.setFilterListener(RedxManager.getInstance().getCurrentCamera(), rendererCallback);
            return true;
        }
        default:
            return false;
        }
    }

    /**
     * Keeps the first visible pane on screen across the layout change: findPagePosition converts
     * it into the page of the target layout that contains it.
     */
    private void applyPageType(int pageId) {
        int selectedCamera = videoView.getFirstPaneInCurrentPage();
        selectedCamera = videoView.findPagePosition(pageId, selectedCamera);
        videoView.updatePage(pageId, selectedCamera);
    }

    /**
     * Capture is disabled until the callback runs. On success the file is broadcast to the media
     * scanner, its path shown, and after 2 s replaced by the success message; on failure the
     * failure message shows at once. Both toasts are built up front and failToast's text is chosen
     * by the result.
     */
    private void saveSnapshot() {
        videoView.startSnapshot(this, siteInfo.getSiteKey(), new ImageSaver.CaptureListener() {

            @Override
            public void onCaptured(boolean success, String filePath) {
                final Toast savedToast = Toast.makeText(WatchActivity.this, filePath, Toast.LENGTH_SHORT);
                final Toast failToast = Toast.makeText(
                        WatchActivity.this,
                        getString(success ? R.string.RS_SAVE_IMAGE_SUCCESS : R.string.RS_SAVE_IMAGE_FAIL),
                        Toast.LENGTH_SHORT);

                if (success) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(filePath)));
                    sendBroadcast(intent);
                    savedToast.show();
                }
                if (success) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            savedToast.cancel();
                            failToast.show();
                        }
                    }, 2000);
                } else {
                    failToast.show();
                }
                captureAvailable = true;
                invalidateOptionsMenu();
            }

        });
        captureAvailable = false;
        invalidateOptionsMenu();
    }

    /**
     * Three cases: REPEAT true sends the command with argument 1; REPEAT false, or command 8,
     * sends 8 with 0; no REPEAT key sends the command once with 0. Example: id 3 with REPEAT false
     * sends (pane, 8, 0).
     */
    private void dispatchCameraCommand(int cameraId, int commandId, Bundle data) {
        if (data != null && data.containsKey("REPEAT")) {
            // 8 stops the running camera command
            if (!data.getBoolean("REPEAT") || commandId == 8) {
                RedxManager.getInstance().sendCameraCommand(cameraId, 8, 0);
            } else {
                RedxManager.getInstance().sendCameraCommand(cameraId, commandId, 1);
            }
        } else {
            RedxManager.getInstance().sendCameraCommand(cameraId, commandId, 0);
        }
    }

    /**
     * A repeating command is sent with argument 1, except command 17, which like REPEAT false is
     * mapped to its stop command by CommandMapper; without a REPEAT key the command is sent once.
     */
    private void dispatchPaneCommand(int currentPane, int commandId, Bundle data) {
        if (data != null && data.containsKey("REPEAT")) {
            if (data.getBoolean("REPEAT") && commandId != 17) {
                RedxManager.getInstance().sendPtzCommand(currentPane, commandId, 1);
            } else {
                commandId = CommandMapper.toStopCommand(commandId);
                RedxManager.getInstance().sendPtzCommand(currentPane, commandId, 0);
            }
        } else {
            RedxManager.getInstance().sendPtzCommand(currentPane, commandId, 0);
        }
    }

    /**
     * Stops every stream, and the meter too when performance monitoring is on.
     */
    private void stopStreams() {
        RedxManager.getInstance().stopAllStreams();

        if (AppFlags.perfEnabled) {
            bandwidthMeter.stop();
        }
    }

    /**
     * Marks each camera shown on the current page and sends the set to the host; each camera
     * number must be below cameraIndices.length. Example: 4 cameras with [2, 3] visible gives
     * [false, false, true, true]. The meter restarts so its rate reflects the new selection.
     */
    @SuppressLint("DefaultLocale")
    private void updateSelectedCameras() {
        int[] selectedCameras = videoView.getCameraListInCurrentPage();
        boolean[] selected = new boolean[cameraIndices.length];
        Arrays.fill(selected, false);
        for (int camera : selectedCameras) {
            selected[camera] = true;
        }

        RedxManager.getInstance().selectCameras(selected);

        if (AppFlags.perfEnabled) {
            bandwidthMeter.stop();
            bandwidthMeter.start();
        }
    }

    @Override
    public void onRetryRequested(int session, int reason) {
        if (session != 1) {
            return;
        }
        retryConnection();
    }

    @Override
    public void onVideoFrame(int camera, long frame, int length, RSize size) {
        videoView.deliverSnapshot(camera, frame, length, size);
    }

    @Override
    public void handleMessage(int eventId, Bundle data) {
        switch (eventId) {
        // On connection: activates the session, reads the capability flags, builds camera indices,
        // then lays out the cameras with the requested layout when valid. Example: initialCamera 6
        // with 4 cameras falls back to 0. A first single view enables capture and smart filter and
        // arms pendingAudioStart. The usage counter starts even without a bundle.
        case 80160001: { // connection established
            activateSession(1);
            if (isG2Client && initialCamera > RedxManager.getInstance().getCameraCount()) {
                initialLayout = -1;
                initialCamera = 0;
            }
            if (data != null) {
                ensureCameraIndices(data.getInt("CAMERA_COUNT"));
                supportsAudio = data.getBoolean("SUPPORT_AUDIO");
                supportsAlarmOut = data.getBoolean("SUPPORT_ALARM_OUT");
                supportsAlarmBeep = data.getBoolean("SUPPORT_ALARM_BEEP");
                hasAudioIn = data.getBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_IN");
                hasAudioOut = data.getBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_OUT");

                if (initialCamera >= cameraIndices.length) {
                    initialCamera = 0;
                }
                if (VideoLayout.VideoPane.isValidLayout(initialLayout)) {
                    videoView.setCamerasWithPane(cameraIndices, initialLayout, initialCamera);
                } else {
                    videoView.setCameras(cameraIndices);
                }
                boolean singleVideo = videoView.getPageType() == 0;
                captureAvailable = singleVideo;
                smartFilterAvailable = singleVideo;
                pendingAudioStart = singleVideo;

                refreshActionBar();
            }
            dataUsageView.start();
            break;
        }
        // Connection failure: stops the usage counter, reads reason and attachment (0 and null
        // when there is no bundle), shows the error dialog, then posts a closed-connection toast.
        case 80160002: { // connection failed
            dataUsageView.stop();

            int disconnectedReason = 0;
            RDisconnectInfo disconnectedInfo = null;
            if (data != null) {
                disconnectedReason = data.getInt("DISCONNECTED_REASON");
                disconnectedInfo = data.getParcelable("DISCONNECTED_INFO_ATTACHMENT");
            }
            showConnectionError(1, disconnectedReason, disconnectedInfo);

            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(WatchActivity.this,
                            getString(R.string.RS_WATCH_CONNECTION_CLOSED), Toast.LENGTH_SHORT)
                            .show();
                }
            });
            break;
        }
        // Orderly close: disconnects, opens the device home screen when the screen was reached
        // from the launcher, then finishes.
        case 80160003: { // connection closing
            disconnect(1);
            if (backwardDestination == BackwardDestination.ANDROID_LAUNCHER) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            finish();
            break;
        }
        // Stream ready: with selective streaming or a live-only host, the visible cameras are
        // selected first, then camera info, names and display info are pushed to the view and
        // controls refreshed.
        case 80160010: // stream ready
            if (AppSession.getInstance().isSelectiveStreaming() || RedxManager.getInstance().isLiveOnly()) {
                updateSelectedCameras();
            }
            videoView.setCameraInfo(RedxManager.getInstance().getSession().getCameraInfo());
            videoView.setCameraNames(RedxManager.getInstance().getSession().getCameraNames(this));
            videoView.setDisplayInfo(RedxManager.getInstance().getSession().getDisplayInfo(videoView.getChannelId()));
            refreshControls();
            break;
        // These ids are registered but need no action here.
        case 80160020:
        case 80160041:
        case 80160042:
            break;
        // The choice index the user picks is sent as an option for the first camera of the current
        // page.
        case 80160040: { // choices received
            String[] choices = data.getStringArray("STRING_ARRAY");
            ChoiceDialog.show(this, choices, new ChoiceDialog.ChoiceListener() {
                @Override
                public void onChoice(int id) {
                    RedxManager.getInstance().selectCameraOption(videoView.getFirstCameraInCurrentPage(), id);
                }
            });
            break;
        }
        case 80160050: // source mode
            refreshSourceMode();
            break;
        // Talk ended: hides the button, clears the mode and listen/talk indicators on the current
        // camera, and also on savedCamera when the view has moved, then resets the audio panel.
        case 80160060: { // talk stopped
            touchableButton.setVisibility(View.GONE);
            currentMode = null;
            int currentCamera = videoView.getFirstCameraInCurrentPage();
            if (savedCamera != currentCamera) {
                videoView.setListenIndicator(savedCamera, false);
                videoView.setTalkIndicator(savedCamera, false);
            }
            videoView.setListenIndicator(currentCamera, false);
            videoView.setTalkIndicator(currentCamera, false);
            controlBar.getAudioPanel().reset();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void onConnected(int cameraCount, DeviceCapabilities capabilities) {
        if (timeoutMinutes != 0 && idleTimer != null) {
            idleTimer.start();
        }
        if (AppFlags.perfEnabled) {
            bandwidthMeter.stop();
            bandwidthMeter.start();
        }
        Bundle data = new Bundle();
        data.putInt("CAMERA_COUNT", cameraCount);
        data.putBoolean("SUPPORT_AUDIO", capabilities.supports(DeviceCapabilities.Feature.AUDIO));
        data.putBoolean("SUPPORT_ALARM_OUT", capabilities.supports(DeviceCapabilities.Feature.ALARM_OUT));
        data.putBoolean("SUPPORT_ALARM_BEEP", capabilities.supports(DeviceCapabilities.Feature.ALARM_OUT_BEEP));
        data.putBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_IN",
                capabilities.supports(DeviceCapabilities.Feature.AUDIO_EXTRA_CHANNEL_IN));
        data.putBoolean("SUPPORT_AUDIO_EXTRA_CHANNEL_OUT",
                capabilities.supports(DeviceCapabilities.Feature.AUDIO_EXTRA_CHANNEL_OUT));
        postMessage(80160001, data);
    }

    @Override
    public void onDewarpInfo(int camera, RVideoDewarpInfo info) {
        if (AppFeatures.AppSettings.isDewarpEnabled()) {
            videoView.applyDewarp(camera, info);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshControls();
                }
            });
        }
    }

    @Override
    public void onChoicesReceived(int camera, String[] choices) {
        Bundle data = new Bundle();
        data.putStringArray("STRING_ARRAY", choices);
        postMessage(80160040, data);
    }

    @Override
    public void onFrameInfo(FrameInfo frameInfo) {
        RRendererWrapper.getInstance().setVideoSize(frameInfo.resolution.getWidth(), frameInfo.resolution.getHeight());
        if (AppFlags.perfEnabled) {
            if (!bandwidthMeter.isStarted()) {
                bandwidthMeter.start();
            } else {
                bandwidthMeter.update();
            }
        }
        if (pendingAudioStart) {
            pendingAudioStart = false;
            postMessage(80160020, null);
        }
        videoView.updateFrameInfo(frameInfo);
        if (AppFeatures.AppSettings.isDewarpEnabled()) {
            pendingUpdate.applyPendingUpdate(frameInfo.cameraIndex);
        }
    }

    @Override
    public boolean onConnect(HostInfo host, int session) {
        if (session != 1) {
            return false;
        }
        RedxManager.getInstance().setListener(this);
        RRendererWrapper.getInstance().setListener(videoView.getChannelId(), this);
        int result = RedxManager.getInstance().connect(host);
        if (result < 0) {
            RedxManager.getInstance().disconnect();
            boolean relay = host.getHostType() == HostInfo.HostType.DEVICE ? ((SiteInfo) host).usesRelay() : false;
            onConnectFailed(session, !relay ? 0 : result, null);
            return false;
        }
        return true;
    }

    @Override
    protected void onRestored() {
        // Paired with onSuspended; onDestroy reads this flag.
        resumed = true;
    }

    @Override
    public void onPaneStatusChanged(int pane, int status) {
        videoView.setPaneStatus(pane, PaneStatus.fromInt(status));
    }

    @Override
    protected void onSuspended() {
        resumed = false;
    }

    @Override
    public void onDisconnected(int reason, int code, RDisconnectInfo info) {
        int eventId;
        Bundle data;
        if (reason == 0 && RedxManager.getInstance().isClosing()) {
            eventId = 80160003;
            data = null;
        } else {
            data = new Bundle();
            data.putInt("DISCONNECTED_REASON", reason);
            if (info != null) {
                data.putParcelable("DISCONNECTED_INFO_ATTACHMENT", info);
            }
            eventId = 80160002;
        }
        postMessage(eventId, data);
        if (AppFlags.perfEnabled) {
            bandwidthMeter.stop();
        }
    }

    @Override
    protected int getTitleIcon() {
        return R.drawable.common_title_screen;
    }

    @Override
    public boolean closeSession(int session) {
        if (session != 1) {
            return false;
        }
        RRendererWrapper.getInstance().setListener(videoView.getChannelId(), null);
        RRendererWrapper.getInstance().detach(videoView.getChannelId());
        if (RRendererWrapper.getInstance().getRenderer(videoView.getChannelId()) != null) {
            RRendererWrapper.getInstance().getRenderer(videoView.getChannelId()).release();
        }
        if (!RedxManager.getInstance().isConnected() && !RedxManager.getInstance().isConnecting()) {
            return true;
        }
        stopStreams();
        RedxManager.getInstance().disconnect();
        return true;
    }

    @Override
    public void onSessionLost(int session) {
        // Losses on other sessions are ignored.
        if (session != 1) {
            return;
        }
        // Retries 250 ms later on the Timer's own background thread, not the UI thread; the Timer
        // is cancelled in its one run, so its thread ends.
        final Timer retryTimer = new Timer();
        retryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                retryTimer.cancel();
                retryConnection();
            }
        }, 250L);
    }

    /**
     * Keep these IDs identical to unregisterMessages, and list every ID this activity posts.
     */
    @Override
    public void registerMessages() {
        registerMessage(80160001);
        registerMessage(80160002);
        registerMessage(80160003);
        registerMessage(80160010);
        registerMessage(80160020);
        registerMessage(80160040);
        registerMessage(80160041);
        registerMessage(80160042);
        registerMessage(80160050);
        registerMessage(80160060);
    }

    @Override
    protected void unregisterMessages() {
        unregisterMessage(80160001);
        unregisterMessage(80160002);
        unregisterMessage(80160003);
        unregisterMessage(80160010);
        unregisterMessage(80160020);
        unregisterMessage(80160040);
        unregisterMessage(80160041);
        unregisterMessage(80160042);
        unregisterMessage(80160050);
        unregisterMessage(80160060);
    }

    @Override
    public void onTalkStopped(int camera) {
        postMessage(80160060, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult");

        if (requestCode == 5555) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult granted");
                audioPermissionGranted = true;
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.i(TAG, "onRequestPermissionsResult denied");
            }
        } else if (requestCode == 1010) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult granted");
                saveSnapshot();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.i(TAG, "onRequestPermissionsResult denied");
            }
        }
    }

    /**
     * Updated by every talk-button press and by the audio permission result; onReleased ignores
     * releases while it is false.
     */
    boolean audioPermissionGranted = false;

    /**
     * Push-to-talk: pressing stops listening and starts talking, releasing stops talking and
     * listens again. In camera mode each indicator changes only when its RedxManager call reports
     * success; host mode has no indicators.
     */
    private PtzHost.PtzListener talkButtonListener = new PtzHost.PtzListener() {

        @Override
        public void onReleased() {
            if (audioPermissionGranted == false) return;
            if (RedxManager.getInstance().isAudioOn() == false) return;

            if (currentMode == TouchableButton.Type.Camera) {
                if(RedxManager.getInstance().setCameraTalk(false)) {
                    videoView.setTalkIndicator(videoView.getFirstCameraInCurrentPage(), false);
                }
                if(RedxManager.getInstance().setCameraListen(true)) {
                    videoView.setListenIndicator(videoView.getFirstCameraInCurrentPage(), true);
                }
            } else if (currentMode == TouchableButton.Type.NVR) {
                RedxManager.getInstance().setNvrTalk(false);
                RedxManager.getInstance().setNvrListen(true);
            }
        }

        @Override
        public void onPressed() {
            AlertDialog.Builder builder = new AlertDialog.Builder(WatchActivity.this);
            builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
            builder.setMessage(R.string.RS_ANDROID_PERMISSION_RECORD_AUDIO_MSG);
            builder.setPositiveButton(R.string.RS_OK, null);

            audioPermissionGranted = checkPermission(Manifest.permission.RECORD_AUDIO, 5555, builder.create());
            if (audioPermissionGranted == false) return;
            if (RedxManager.getInstance().isAudioOn() == false) return;

            if (currentMode == TouchableButton.Type.Camera) {
                if(RedxManager.getInstance().setCameraListen(false))
                    videoView.setListenIndicator(videoView.getFirstCameraInCurrentPage(), false);
                if(RedxManager.getInstance().setCameraTalk(true))
                    videoView.setTalkIndicator(videoView.getFirstCameraInCurrentPage(), true);
            } else if (currentMode == TouchableButton.Type.NVR) {
                RedxManager.getInstance().setNvrListen(false);
                RedxManager.getInstance().setNvrTalk(true);
            }
        }
    };

    @Override
    public void onCommand(int commandId, Bundle data) {
        switch (commandId) {
        case 11213350:
            break;
        case 11213360:
            videoView.toggleExpanded();
            break;
        case 11213110:
            lastPageType = -1;
            break;
        // Page picker: on a choice, the chosen page covers panes page*panesPerPage up to the next
        // page; example: page 2 with 4 panes covers 8..11, and a current pane of 9 issues the
        // audio command unless audio is in host mode. The view is then unlocked and moved to that
        // page.
        case 11213111: {
            roiDelegate.reset();
            smartFilterOn = false;
            quality = 100;
            renderMode = 0;

            final int currentPane = videoView.getFirstPaneInCurrentPage();
            PaneSelectDialog.show(this, currentPane, videoView.getPaneListInCurrentPage().length,
                    RedxManager.getInstance().getSession().getCameraNames(this), new PaneSelectDialog.Listener() {
                @Override
                public void onCanceled() {
                }

                @Override
                public void onSelected(int page, int panesPerPage) {
                    int firstPane = page * panesPerPage;
                    if (currentPane >= firstPane && currentPane < panesPerPage + firstPane
                            && RedxManager.getInstance().isAudioOn()
                            && currentMode != TouchableButton.Type.NVR) {
                        controlBar.performCommand(11213112);
                    }
                    videoView.setScrollLock(false);
                    videoView.updatePage(videoView.getPageType(), page);
                }
            });
            break;
        }
        // Toggles audio, and does nothing when the host has neither camera audio nor extra audio
        // channels.
        case 11213112: // audio
            if (supportsAudio == false && hasAudioIn == false && hasAudioOut == false) {
                break;
            }
            if (RedxManager.getInstance().isAudioOn() == false) {
                RedxManager.getInstance().startAudio();
            } else {
                RedxManager.getInstance().stopAudio();
            }
            break;
        // Entering PTZ mode locks scrolling; leaving it keeps the lock only while zoomed. A motion
        // start or stop is sent only when the renderer is displaying the first camera of the page.
        case 11213113: { // PTZ mode toggle
            ptzActive = !ptzActive;
            roiDelegate.reset();
            smartFilterOn = false;
            quality = 100;
            renderMode = 0;
            if (ptzActive) {
                videoView.setScrollLock(true);
            } else {
                videoView.setScrollLock(videoView.isScaled());
            }
            int currentCamera = videoView.getFirstCameraInCurrentPage();
            if (RRendererWrapper.getInstance().getRenderer(videoView.getChannelId()).isDisplaying(currentCamera)) {
                RMotionCommand command = !ptzActive ? RMotionCommand.createStop() : RMotionCommand.createStart();
                controlDelegate.sendMotion(command);
            }
            break;
        }
        case 11213114: { // alarm out
            AlarmOutDialog alarmOutDialog = null;
            boolean[] enabled = null;
            int[] channels = null;

            // The enabled array is sized by the last channel number plus one, so the list is
            // expected to be in rising order; example: channels [0, 2, 5] gives 6 flags. With beep
            // only, channels and flags stay null.
            if (supportsAlarmOut) {
                int selectedCamera = videoView.getFirstCameraInCurrentPage();
                channels = RedxManager.getInstance().getSession().getAlarmOutChannels(selectedCamera);
                enabled = new boolean[channels[channels.length - 1] + 1];
                Arrays.fill(enabled, false);
            }
            alarmOutDialog = new AlarmOutDialog(this, channels, enabled, supportsAlarmBeep,
                    new AlarmOutDialog.AlarmOutListener() {
                        @Override
                        public void onAlarmOutChanged(int channel, boolean enabled) {
                            if (supportsAlarmOut) {
                                RedxManager.getInstance().setAlarmOut(channel, enabled);
                            }
                        }

                        @Override
                        public void onBeepChanged(boolean beep) {
                            if (supportsAlarmBeep) {
                                RedxManager.getInstance().setAlarmBeep(beep);
                            }
                        }
                    });
            final AlarmOutDialog alarmOutView = alarmOutDialog;
            DialogManager.getInstance().show(new DialogManager.DialogFactory() {
                @Override
                public Dialog createDialog() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WatchActivity.this);
                    builder.setTitle(getString(R.string.RS_ALARM_OUT));
                    builder.setView(alarmOutView);
                    // Closing the dialog with OK also turns the beep off when beep is supported.
                    builder.setPositiveButton(getString(R.string.RS_OK),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    DialogManager.getInstance().dismiss();
                                    if (supportsAlarmBeep) {
                                        RedxManager.getInstance().setAlarmBeep(false);
                                    }
                                }
                            });
                    return builder.create();
                }
            });
            break;
        }
        // Stops listening on the first camera and clears its indicator and the panel state
        // together.
        case 11213121: { // stop camera listening
            videoView.setListenIndicator(videoView.getFirstCameraInCurrentPage(), false);
            controlBar.getAudioPanel().setListening(false);
            RedxManager.getInstance().setCameraListen(false);
            break;
        }
        case 11213122: { // stop camera talking
            videoView.setTalkIndicator(videoView.getFirstCameraInCurrentPage(), false);
            controlBar.getAudioPanel().setTalking(false);
            RedxManager.getInstance().setCameraTalk(false);
            break;
        }
        // Page type is the offset from the first id; example: 11213212 gives type 2. Nothing
        // happens when that type is already shown; otherwise lastPageType is cleared and camera
        // audio stopped before switching.
        case 11213210:
        case 11213211:
        case 11213212:
        case 11213213: { // switch to page type 0..3
            roiDelegate.reset();
            smartFilterOn = false;
            quality = 100;
            renderMode = 0;

            int targetPageType = commandId - 11213210;
            if(targetPageType != videoView.getPageType()) {
                lastPageType = -1;
                if (RedxManager.getInstance().isAudioOn() && currentMode != TouchableButton.Type.NVR) {
                    controlBar.performCommand(11213112);
                }
                applyPageType(targetPageType);
            }
            break;
        }
        case 11213310:
            break;
        // These ids map in order to camera commands 0 through 8, sent to selectedPane by
        // dispatchCameraCommand.
        case 11213311:
            dispatchCameraCommand(selectedPane, 0, data);
            break;
        case 11213312:
            dispatchCameraCommand(selectedPane, 1, data);
            break;
        case 11213313:
            dispatchCameraCommand(selectedPane, 2, data);
            break;
        case 11213314:
            dispatchCameraCommand(selectedPane, 3, data);
            break;
        case 11213315:
            dispatchCameraCommand(selectedPane, 4, data);
            break;
        case 11213316:
            dispatchCameraCommand(selectedPane, 5, data);
            break;
        case 11213317:
            dispatchCameraCommand(selectedPane, 6, data);
            break;
        case 11213318:
            dispatchCameraCommand(selectedPane, 7, data);
            break;
        case 11213319:
            dispatchCameraCommand(selectedPane, 8, data);
            break;
        case 11213330:
            RedxManager.getInstance().resetCommand();
            break;
        // These ids map to PTZ command numbers for selectedPane; 11213337 passes null data, so its
        // command is always sent once.
        case 11213331:
            dispatchPaneCommand(selectedPane, 11, data);
            break;
        case 11213332:
            dispatchPaneCommand(selectedPane, 10, data);
            break;
        case 11213333:
            dispatchPaneCommand(selectedPane, 12, data);
            break;
        case 11213334:
            dispatchPaneCommand(selectedPane, 13, data);
            break;
        case 11213335:
            dispatchPaneCommand(selectedPane, 14, data);
            break;
        case 11213336:
            dispatchPaneCommand(selectedPane, 15, data);
            break;
        case 11213337:
            dispatchPaneCommand(selectedPane, 20, null);
            break;
        case 11213338:
            dispatchPaneCommand(selectedPane, 17, data);
            break;
        default:
            break;
        }
    }

    protected boolean smartFilterOn = false;
    protected final int maxQuality = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        if(ev.getAction() == MotionEvent.ACTION_UP && timeoutMinutes != 0) {
            idleTimer.cancel();
            idleTimer.start();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (scaleDelegate != null && videoView.isScaled()) {
            scaleDelegate.reset();
            return;
        } else if (controlBar.isPopupShown()) {
            controlBar.dismissPopup();
            return;
        } else if (VideoLayout.VideoPane.isValidLayout(lastPageType)) {
            switch (lastPageType) {
            case 0:
                controlBar.performCommand(11213210);
                break;
            case 1:
                controlBar.performCommand(11213211);
                break;
            case 2:
                controlBar.performCommand(11213212);
                break;
            case 3:
                controlBar.performCommand(11213213);
                break;
            default:
                break;
            }
            return;
        }

        // Before leaving, the region and smart-filter state are cleared with renderMode -1.
        if (roiDelegate != null) {
            roiDelegate.reset();
            smartFilterOn = false;
            quality = 100;
            renderMode = -1;
        }
        disconnect(1);
        if (backwardDestination == BackwardDestination.ANDROID_LAUNCHER) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Without a host, onCreate finished before initViews, so none of the views below exist.
        if (videoView == null) { // no host was found, so nothing was built
            super.onDestroy();
            return;
        }
        if(timeoutMinutes != 0 && idleTimer != null) {
            idleTimer.cancel();
        }
        idleTimer = null;
        dataUsageView.stop();

        if (RedxManager.getInstance().isAudioOn()) {
            RedxManager.getInstance().stopAudio();
        }
        if (RedxManager.getInstance().isConnected() || RedxManager.getInstance().isConnecting()) {
            disconnect(1);
        }
        if (resumed) {
            super.onSuspended();
        }
        if (scaleDelegate != null) {
            scaleDelegate.reset();
            scaleDelegate = null;
        }
        if (roiDelegate != null) {
            roiDelegate.reset();
            roiDelegate = null;
            smartFilterOn = false;
            quality = 100;
            renderMode = 0;
        }
        RedxManager.getInstance().setListener(null);

        videoView.release();

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (RedxManager.getInstance().isLiveOnly() == false && siteInfo != null) {
            menu.add(0, 1000, 0, AppFeatures.Texts.getSearchTitle()).setIcon(
                    R.drawable.common_menu_search);
        }
        if (captureAvailable) {
            menu.add(0, 1010, 0, getString(R.string.RS_CAPTURE)).setIcon(
                    R.drawable.common_menu_capture);
        }

        if (AppFeatures.AppSettings.supportsSmartFilter() && smartFilterAvailable) {
            menu.add(0, 1020, 0,
                    !smartFilterOn ? getString(R.string.RS_SMART_FILTER)
                            : getString(R.string.RS_SMART_FILTER) + " " + getString(R.string.RS_OFF));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu ids are the same 1000/1010/1020 values used by the long-press list.
        if (handleMenuAction(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPaneUpdated(int pane) {
        videoView.updatePane(pane);
    }

    @Override
    public void onPaneRemoved(int pane) {
    }

}
