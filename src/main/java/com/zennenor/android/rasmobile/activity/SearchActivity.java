/*
 * Runs the recorded-video search screen. onCreate reads the site from the intent extras, builds
 * the views and connects a search session (mode 2); the searcher and renderer callbacks then post
 * numbered messages that handleMessage processes. Control-bar actions arrive through onCommand,
 * which records the intended playback state with applyCommand before calling RSearcherWrapper, and
 * updateControls enables or disables buttons from the new and previous SearchState values. The
 * smart-filter fields (smartFilterOn, filterMode, filterLevel) and the ROI delegate are reset
 * together whenever the page or time position changes. Most exits call disconnect(2) before
 * leaving; opening the event list or calendar sets isLaunchingChild instead, so onPause keeps the
 * session and the child's result re-enters through onActivityResult.
 */
package com.zennenor.android.rasmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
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
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.AppFlags;
import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.activity.control.PaneActionListener;
import com.zennenor.android.rasmobile.activity.control.PaneCommandHandler;
import com.zennenor.android.rasmobile.activity.control.TipManager;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.InfoDialog;
import com.zennenor.android.rasmobile.activity.dialog.PaneSelectDialog;
import com.zennenor.android.rasmobile.activity.gesture.TouchGestureDetector.TouchPoint;
import com.zennenor.android.rasmobile.activity.screen.ControlBar;
import com.zennenor.android.rasmobile.activity.screen.PlaySpeeds;
import com.zennenor.android.rasmobile.activity.screen.SpeedPanel;
import com.zennenor.android.rasmobile.activity.smartfilter.DataUsageView;
import com.zennenor.android.rasmobile.activity.smartfilter.SmartFilterView;
import com.zennenor.android.rasmobile.activity.smartfilter.TitleVideoView;
import com.zennenor.android.rasmobile.activity.overlay.ChannelRegistry;
import com.zennenor.android.rasmobile.activity.overlay.ImageSaver;
import com.zennenor.android.rasmobile.activity.overlay.VideoLayout;
import com.zennenor.android.rasmobile.activity.overlay.VideoRoiDelegate;
import com.zennenor.android.rasmobile.activity.overlay.VideoScaleDelegate;
import com.zennenor.android.rasmobile.activity.overlay.ScrollDelegate;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SearchEvent;
import com.zennenor.android.rasmobile.data.SecureStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.PaneStatus;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.tips.keys.TipKeys;
import com.zennenor.android.rasmobile.util.DateFormatter;
import com.zennenor.android.rasmobile.util.PerfMonitor;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.TimeConverter;
import com.zennenor.android.redx.watcher.CommandMapper;
import com.revo.android.revomobile.R;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the pane, renderer and searcher listener interfaces itself, so once onConnect
 * registers it, callbacks from RSearcherWrapper and RRendererWrapper arrive on this activity.
 */
public class SearchActivity extends NetworkBaseActivity implements PaneActionListener, RRendererWrapper.RenderListener, RSearcherWrapper.SearchListener {
    static final String logTag = "SearchActivity";

    public static boolean isEnabled = true;

    /**
     * Holds at most one Runnable to run after a screen change; a later setPendingAction replaces
     * an earlier one that has not run yet. The subclass in use is SearchScreenChangeListener, and
     * onActivityResult uses it to delay moveToEvent until a page change has been applied.
     */
    abstract class DeferredAction implements VideoLayout.ScreenChangeListener {
        private Runnable pendingAction = null;

        public void setPendingAction(Runnable action) {
            synchronized (this) {
                pendingAction = action;
            }
        }

        protected boolean runPendingAction() {
            Runnable action;

            // The action is taken and cleared under the lock but run outside it, so each action
            // runs once and an action that sets a new pending action does not block on the lock it
            // would need.
            synchronized (this) {
                action = pendingAction;
                pendingAction = null;
            }
            if (action == null) return false;

            action.run();
            return true;
        }
    }


    // Activity Relations
    //
    private static boolean isActive = true;
    private static enum StartMode {
        WATCH, NONE
    };

    private static final StartMode startMode = StartMode.WATCH;
    Toast screenRatioToast, videoRatioToast;

    //
    // Activity States
    //
    // Holds the last applied control state; groups: 1 = playing/stepping, 2 = fast playing, 0 = other.
    static class SearchState {
        /**
         * Starts at -200, which updateControls treats like 100 (everything off, scrolling locked).
         * Because it is static and atomic, the value is shared by every instance and is read from
         * callback threads and from the polling thread started by the title close request.
         */
        private static AtomicInteger state = new AtomicInteger(-200);

        public static int exchangeState(int newState) {
            // Returns the value being replaced; updateControls uses it to pick the play or fast
            // face of the play button and to decide whether state 0 needs any change.
            return state.getAndSet(newState);
        }

        public static void resetState() {
            state.set(0);
        }

        public static int getState() {
            return state.get();
        }

        public static int getStateGroup() {
            // The values come from onCommand: -4 and 4 before skip backward and forward, -1 and 1
            // before a step, -3 and 3 before fast backward and forward, and 2 before play. Every
            // other value, including 0 for pause, maps to group 0.
            switch (state.get()) {
                case -4:
                case -1:
                case 1:
                case 4:
                    return 1;

                case -3:
                case 2:
                case 3:
                    return 2;

                default:
                    return 0;
            }
        }
    }

    //
    // Time out routine
    //
    private int idleTimeoutMinutes = 0;
    /**
     * Built in initViews and first started when search becomes ready; touch releases and
     * orientation changes restart it. Callers check idleTimeoutMinutes != 0 first, because zero
     * means no timeout and would give a timer of zero length.
     */
    private CountDownTimer idleTimer;

    //
    // Internal States
    //
    boolean ratioToggle = false;
    boolean isLoading = false;

    //
    // View components
    //
    private TitleVideoView titleView = null;
    private DataUsageView dataUsageView = null;
    ControlBar controlBar = null;
    private View bottomSpacer = null;
    private SpeedPanel speedPanel = null;

    //
    // Session Data
    //
    int[] cameraIndexes = new int[0];
    private SiteInfo siteInfo = null;
    private RDate searchDate = null;
    /**
     * Taken from RSearcherWrapper.hasRecordings(1) when the camera count arrives. updateControls
     * offers record options only when this is true and the recorded date list is non-empty.
     */
    private boolean hasRecordings = true;
    /**
     * Set by onSuspended and while a child activity is open, and cleared by onRestored and
     * onActivityResult; onDestroy calls super.onSuspended only while it is still set.
     */
    private boolean isPaused = false;
    /**
     * -1 until the intent gives INITIAL_CAMERA. The camera-count message turns any value not below
     * the camera count into 0, and onSearchReady passes it to selectCamera only for a remote
     * client.
     */
    int currentCamera = -1;
    /**
     * True until the first onStreamStarted. While it is true, a frame from inside the current page
     * makes onFrameReceived skip forward in state 101 instead of settling into the ready state
     * -10.
     */
    private boolean allowAutoSeek = true;
    boolean isReplaying = false;
    /**
     * Makes onNoData preload at most once: the first no-data event in state 100 with more than one
     * camera selects all cameras and skips forward.
     */
    private boolean isPreloaded = false;
    private PerfMonitor perfMonitor = new PerfMonitor();

    /**
     * True from the start of the event list or calendar until the next onResume, so that onPause
     * does not disconnect and finish while the child is in front.
     */
    private boolean isLaunchingChild = false;
    /**
     * Set when the host type is G2CLIENT_URI. It steers camera choice in onSearchReady and the
     * first page move in onFrameReceived, which clears it after jumping to initialCamera.
     */
    private boolean isRemoteClient = false;
    private int initialCamera = 0;
    private boolean skipRequired = false;
    /**
     * A control-bar action id kept while moveToDate reloads the stream. The next 100160040 or
     * 100160050 message replays it through onCommand with a RESERVED bundle and resets it to 0; 0
     * means nothing is waiting.
     */
    private int reservedCommand = 0;
    /**
     * Flipped by action 11213515; with the user lock on, scrolling stays locked whatever the
     * playback state.
     */
    private boolean isScrollLockedByUser = false;
    /**
     * -1 until action 11213515 stores the first camera of the page. The atomic search commands and
     * steps in onCommand are all sent for this index.
     */
    private int lastCameraIndex = -1;

    private int getReservedCommand() {
        return reservedCommand;
    }

    final boolean isSingleViewMode() {
        return isSingleView;
    }

    //--------
    private boolean isSingleView = false;
    /**
     * Computed in the -10 branch of updateControls. Together with isSmartFilterReady it decides
     * whether onPrepareOptionsMenu adds the smart-filter item.
     */
    boolean isSmartFilterNeeded = false;
    /**
     * Set on every received frame and cleared by onNoData and by layout changes, so the filter
     * item is offered only while frames are being shown.
     */
    boolean isSmartFilterReady = false;
    /**
     * Flipped by menu item 1020 only after the renderer has been configured for the old value, and
     * set back to false by every layout, page, event or time jump.
     */
    boolean smartFilterOn = false;
    /**
     * Strength that filterLevel returns to on every reset; filter levels are passed to the
     * renderer cast to byte, and 100 fits in that range.
     */
    private final int maxFilterLevel = 100;
    int filterLevel = maxFilterLevel;
    /**
     * -1 turns the renderer filter off. onModeSelected stores the raw type here, and ROI and
     * strength changes resend it before the level so the renderer keeps the chosen mode.
     */
    int filterMode = -1;
    //--------

    private PaneCommandHandler paneCommandHandler = null;
    VideoLayout videoScreen = null;
    private SearchActivity.DeferredAction screenChangeListener = null;
    private VideoScaleDelegate scaleDelegate = null;
    VideoRoiDelegate roiDelegate = null;
    private ScrollDelegate scrollDelegate = null;
    private SmartFilterView.FilterListener filterListener = null;

    /**
     * -1 unless the intent gives INITIAL_LAYOUT with layout selection enabled; with layout
     * selection disabled it is forced to 0. A valid value places the cameras with
     * setCamerasWithPane around currentCamera.
     */
    private int initialLayout = -1;
    /**
     * Every layout action sets it back to -1; onBackPressed replays the layout action that matches
     * a valid value.
     */
    int layoutMode = -1;

    /**
     * Lets the title close request start its polling thread only once, however often close is
     * tapped.
     */
    private boolean isTitleVideoStarted = false;

    /**
     * Created on the first onTwoFactorRequired that needs verification, reused by later calls, and
     * released in onDestroy.
     */
    TwoFactorAuthenticator twoFactorAuth = null;
    /**
     * Notices and the register call go through runOnUiThread, so these callbacks can be invoked
     * from any thread.
     */
    TwoFactorAuthenticator.Listener twoFactorListener = new TwoFactorAuthenticator.Listener() {
        @Override
        public void onVerificationResult(final int result, int attempt) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any result other than 1 shows the waiting notice. The authenticator is
                    // disconnected after every verification result, success or not.
                    if (1 != result) {
                        showNotice(getString(R.string.RS_TFA_WAITING_MSG_IF_VERIFICATION_FAILED));
                    }
                }
            });
            if (twoFactorAuth != null) {
                twoFactorAuth.disconnect();
            }
        }

        @Override
        public void onDisconnected(int error, int retry, RDisconnectInfo disconnectInfo) {

        }

        @Override
        public void onRegisterResult(int attempt, int result) {

        }

        @Override
        public void onRequestAuthentication() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Registers this device under the id from SecureStore and the session's device
                    // name when the remote side asks for authentication.
                    twoFactorAuth.register(SecureStore.getDeviceId(SearchActivity.this), AppSession.getInstance().getDeviceName());
                }
            });
        }
    };

    private void saveImage() {
        // Captures the current pane under the site key. isSingleView is cleared right after the
        // request and restored in onCaptured, which hides the capture menu item while a capture is
        // running. On success the file goes to the media scanner and its path is shown, replaced
        // after 2000 ms by the result toast; on failure only the result toast appears.
        videoScreen.startSnapshot(this, siteInfo.getSiteKey(), new ImageSaver.CaptureListener() {
            @Override
            public void onCaptured(boolean result, String path) {
                final Toast pathInfo = Toast
                        .makeText(SearchActivity.this, path, Toast.LENGTH_SHORT);
                final Toast captureResult = Toast.makeText(
                        SearchActivity.this,
                        getString(result ? R.string.RS_SAVE_IMAGE_SUCCESS
                                : R.string.RS_SAVE_IMAGE_FAIL),
                        Toast.LENGTH_SHORT);

                if (result) {
                    // Tell the media scanner about the new file so that it is
                    // immediately available to the user.
                    Intent scanner = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(path));

                    scanner.setData(uri);
                    sendBroadcast(scanner);

                    pathInfo.show();
                }

                if (result) {
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pathInfo.cancel();
                            captureResult.show();
                        }
                    }, 2000);
                } else {
                    captureResult.show();
                }

                isSingleView = true;
                invalidateOptionsMenu();
            }
        });
        isSingleView = false;
        invalidateOptionsMenu();
    }

    final void resetControls() {
        // Passes isReadyState true, which disables every playback button and returns before
        // SearchState is exchanged, so the stored state stays as it was.
        updateControls(SearchState.getState(), true);
    }

    //
    // Callbacks / Handlers
    //

    final void updateSelection() {
        // Records state 100, then selects only the cameras shown on the current page. selected is
        // sized by cameraIndexes, so every index from getCameraListInCurrentPage must be below
        // that length. For example, with 4 cameras and a page showing cameras 2 and 3,
        // selectCameras receives {false, false, true, true}. The perf monitor is then restarted to
        // measure the new selection.
        applyCommand(100);
        int[] pageCameras = videoScreen.getCameraListInCurrentPage();
        boolean selected[] = new boolean[cameraIndexes.length];
        Arrays.fill(selected, false);
        for (int idx: pageCameras) {
            selected[idx] = true;
        }
        RSearcherWrapper.getInstance().selectCameras(selected);
        if (AppFlags.perfEnabled) {
            perfMonitor.stop();
            perfMonitor.start();
        }
    }

    /**
     * Builds the delegates that initViews hands to VideoLayout and ControlBar, so onCreate must
     * call it first. The delegates read videoScreen only when they are invoked, after initViews
     * has created it, and each one targets the first pane or camera of the current page on the
     * renderer channel of videoScreen.
     */
    private void initCallbacks() {

        screenChangeListener = new SearchScreenChangeListener(this);


        paneCommandHandler = new PaneCommandHandler() {
            @Override
            public void setActionListener(PaneActionListener l) {
            }

            @Override
            public boolean releaseCommand() {
                int pane = videoScreen.getFirstPaneInCurrentPage();
                int command = getActiveCommand();
                // Resends the command from getActiveCommand with repeat 0 to the first pane of the
                // page.
                return RSearcherWrapper.getInstance().sendCommand(pane, command, 0);
            }

            @Override
            public boolean sendCommand(int cmd, boolean repeat, PaneActionListener l) {
                int pane = videoScreen.getFirstPaneInCurrentPage();
                boolean result = RSearcherWrapper.getInstance().sendCommand(pane, cmd, repeat ? 1 : 0);
                // Only a successful send updates the current command: a repeating command is
                // stored, and a single shot stores -1.
                if (result) {
                    setCurrentCommand(repeat ? cmd : -1);
                }
                return result;
            }

            @Override
            public boolean sendMotion(RMotionCommand rmc) {
                int pane = videoScreen.getFirstPaneInCurrentPage();
                // The current screen width and height are attached to each motion before it goes
                // to the first pane.
                rmc.setScreenSize(videoScreen.getScreenWidth(), videoScreen.getScreenHeight());

                return RSearcherWrapper.getInstance().sendMotion(pane, rmc);
            }

            @Override
            public boolean refreshScreen() {
                videoScreen.applyRefresh();
                return true;
            }

            @Override
            public boolean sendStep(int cmd, boolean repeat, PaneActionListener l) {
                int pane = videoScreen.getFirstPaneInCurrentPage();
                boolean result = RSearcherWrapper.getInstance().sendStep(pane, cmd, repeat ? 1 : 0);
                if (result) {
                    setCurrentCommand(repeat ? cmd : -1);
                }
                return result;
            }
        };

        scaleDelegate = new VideoScaleDelegate() {
            @Override
            public boolean onScaleEnd() {
                // Returns true only when the video is back at its unscaled size. Scrolling is then
                // unlocked only when playback is in group 0, so playing or fast states keep their
                // lock.
                boolean isOnCanvas = videoScreen.isScaled();
                boolean handled = false;
                if (!isOnCanvas) {
                    if (SearchState.getStateGroup() == 0) {
                        videoScreen.setScrollLock(false);
                    }
                    handled = true;
                }
                return handled;
            }

            @Override
            public boolean onScaleGesture(TouchPoint start, TouchPoint end) {
                // Unlike the pane command handler, scale gestures and reset target the first
                // camera of the page, not the first pane.
                int pane = videoScreen.getFirstCameraInCurrentPage();
                RMotionCommand rmc = RMotionCommand.createMove(start.getPosition(), end.getPosition());
                rmc.setScreenSize(videoScreen.getScreenWidth(), videoScreen.getScreenHeight());
                return RSearcherWrapper.getInstance().sendMotion(pane, rmc);
            }

            @Override
            public boolean reset() {
                int pane = videoScreen.getFirstCameraInCurrentPage();
                RMotionCommand rmc = RMotionCommand.createStop();
                return RSearcherWrapper.getInstance().sendMotion(pane, rmc);
            }
        };

        filterListener = new SmartFilterView.FilterListener() {

            @Override
            public void onReset() {
                // Closes and refreshes the filter on the first camera, then asks for a render and
                // a pane update so the unfiltered picture is shown.
                videoScreen.closeFilter(videoScreen.getFirstCameraInCurrentPage());
                videoScreen.refreshFilter(videoScreen.getFirstCameraInCurrentPage());
                RRendererWrapper.getInstance().requestRender(videoScreen.getFirstCameraInCurrentPage());
                videoScreen.updatePane(videoScreen.getFirstCameraInCurrentPage());
            }

            @Override
            public void onModeSelected(int type) {
                switch (type) {
                    case -1:
                        RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), -1);
                        break;
                    case 0:
                        RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), 0);
                        break;
                    case 1:
                        RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), 1);
                        break;
                    // Any type other than -1, 0 or 1 becomes renderer mode 2. filterMode keeps the
                    // raw type.
                    default:
                        RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), 2);
                        break;
                }

                filterMode = type;

                for (int i = 0;i < 2;i++) {
                    RRendererWrapper.getInstance().requestRender(videoScreen.getFirstCameraInCurrentPage());
                }
                videoScreen.updatePane(videoScreen.getFirstCameraInCurrentPage());
            }

            @Override
            public void onRoiOff() {
                // Reapplies the stored mode and level, then sends an ROI of zero size with aspect
                // 0, and applies the filter to the pane as a whole.
                RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), filterMode);
                RRendererWrapper.getInstance().setFilterLevel(videoScreen.getChannelId(), (byte)filterLevel);
                RRendererWrapper.getInstance().setRoi(videoScreen.getChannelId(), 0, 0f, 0f, 0f, 0f, 0f);
                videoScreen.applyFilter(videoScreen.getFirstCameraInCurrentPage());
                for (int i = 0;i < 2;i++) {
                    RRendererWrapper.getInstance().requestRender(videoScreen.getFirstCameraInCurrentPage());
                }
                videoScreen.updatePane(videoScreen.getFirstCameraInCurrentPage());
            }

            @Override
            public void onStrengthChanged(int level) {
                RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), filterMode);
                RRendererWrapper.getInstance().setFilterLevel(videoScreen.getChannelId(), (byte)level);
                filterLevel = level;
                RRendererWrapper.getInstance().requestRender(videoScreen.getFirstCameraInCurrentPage());
                videoScreen.updatePane(videoScreen.getFirstCameraInCurrentPage());
            }
        };
        roiDelegate = new VideoRoiDelegate() {

            @Override
            public boolean onRoiRestored() {
                RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), filterMode);
                RRendererWrapper.getInstance().setFilterLevel(videoScreen.getChannelId(), (byte)filterLevel);
                RRendererWrapper.getInstance().requestRender(videoScreen.getFirstCameraInCurrentPage());
                videoScreen.updatePane(videoScreen.getFirstCameraInCurrentPage());
                return false;
            }

            @Override
            public boolean onRoiSelected(float left, float top, float right, float bottom,
                             int width, int height) {
                // Width over height of the area the ROI was drawn on; for example 640 by 480 gives
                // about 1.33. A height of 0 gives an infinite or NaN float rather than an
                // exception.
                float aspectRatio = (float) width / height;

                RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), filterMode);
                RRendererWrapper.getInstance().setFilterLevel(videoScreen.getChannelId(), (byte)filterLevel);
                // setRoi takes an origin and a size, so the corner pair is converted: for example
                // left 0.2 and right 0.6 give a width of 0.4.
                RRendererWrapper.getInstance().setRoi(videoScreen.getChannelId(), 0, left, top, right - left,  bottom - top, aspectRatio);
                for (int i = 0;i < 2;i++) {
                    RRendererWrapper.getInstance().requestRender(videoScreen.getFirstCameraInCurrentPage());
                }
                videoScreen.updatePane(videoScreen.getFirstCameraInCurrentPage());
                return false;
            }

            @Override
            public boolean reset() {
                // Unlocks scrolling, clears the ROI and turns the renderer filter off (-1), but
                // leaves smartFilterOn, filterMode and filterLevel unchanged; callers reset those
                // themselves.
                videoScreen.setScrollLock(false);
                videoScreen.resetRoi();
                RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), -1);
                RRendererWrapper.getInstance().requestRender(videoScreen.getFirstCameraInCurrentPage());
                videoScreen.updatePane(videoScreen.getFirstCameraInCurrentPage());
                return false;
            }
        };

        scrollDelegate = new ScrollDelegate() {
            @Override
            public boolean onScrollStarted() {
                // A scroll disables the transport buttons and hides the filter button;
                // onScrollStopped applies -10 to bring them back once the scroll ends.
                resetControls();
                controlBar.setSmartFilterVisible(false);
                return false;
            }

            @Override
            public boolean onScrollStopped() {
                applyCommand(-10);
                return false;
            }
        };

    }

    /**
     * Maps the active network to 1 for Wi-Fi, 2 for mobile and 3 for anything else, including no
     * active network. The idle timer closes the search only on 2.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            }
        }
        return 3;
    }

    private void preloadCameras(int count) {
        // Selects all count cameras and asks the searcher to skip forward across them; isPreloaded
        // prevents onNoData from doing this twice.
        isPreloaded = true;
        boolean selected[] = new boolean[count];
        Arrays.fill(selected, true);
        RSearcherWrapper.getInstance().selectCameras(selected);
        RSearcherWrapper.getInstance().skipForward();

        if (AppFlags.perfEnabled) {
            perfMonitor.stop();
            perfMonitor.start();
        }
    }

    private void sendSearchCommand(int camera, int atomicCmd, Bundle parameters) {
        // With REPEAT true, atomicCmd is sent repeating; with REPEAT false, or when atomicCmd is
        // already 8, command 8 is sent with repeat 0 instead. Without a REPEAT key the command is
        // sent once. For example, REPEAT true with 3 sends (camera, 3, 1), and REPEAT false with 3
        // sends (camera, 8, 0).
        if (parameters != null && parameters.containsKey("REPEAT")) {
            boolean repeat = parameters.getBoolean("REPEAT");
            if (repeat == true && atomicCmd != 8) {
                RSearcherWrapper.getInstance().sendCommand(camera, atomicCmd, 1);
            } else {
                RSearcherWrapper.getInstance().sendCommand(camera, 8, 0);
            }
        } else {
            RSearcherWrapper.getInstance().sendCommand(camera, atomicCmd, 0);
        }
    }

    private void sendSearchStep(int camera, int atomicCmd, Bundle parameters) {
        // Same shape as sendSearchCommand, but the non-repeating case sends the stop that
        // CommandMapper.toStopCommand derives from the command, and 17 is the value that is never
        // sent repeating.
        if (parameters != null && parameters.containsKey("REPEAT")) {
            boolean repeat = parameters.getBoolean("REPEAT");
            if (repeat == true && atomicCmd != 17) {
                RSearcherWrapper.getInstance().sendStep(camera, atomicCmd, 1);
            } else {
                atomicCmd = CommandMapper.toStopCommand(atomicCmd);
                RSearcherWrapper.getInstance().sendStep(camera, atomicCmd, 0);
            }
        } else {
            RSearcherWrapper.getInstance().sendStep(camera, atomicCmd, 0);
        }
    }

    /**
     * Synchronized on the activity, like applyCommand, so a state exchange and its button updates
     * are not interleaved with another call. With isReadyState false, cur is swapped into
     * SearchState and the previous value pre is used in cases -10 and 0. Every case returns, and
     * an unknown value falls to default, which disables everything and locks scrolling.
     */
    private synchronized void updateControls(int cur,
                                             boolean isReadyState) {

        if (isReadyState) {
            controlBar.setSkipBackwardEnabled(false);
            controlBar.setFastBackwardEnabled(false);
            controlBar.setStepBackwardEnabled(false);
            controlBar.setPlayEnabled(false);
            controlBar.setStepForwardEnabled(false);
            controlBar.setFastForwardEnabled(false);
            controlBar.setSkipForwardEnabled(false);
            controlBar.setJumpEnabled(false);
            return;
        }

        // previous state, needed to restore the play button
        int pre = SearchState.exchangeState(cur);
        RDate[] datelist = RSearcherWrapper.getInstance().getStatus().getRecordedDates();
        // A null or empty recorded date list counts as no search dates, and then hasRecords,
        // moreThanOneCamera and gridViewSupported are all false.
        boolean hasSearchDates = (datelist != null && datelist.length > 0) ? true
                : false;

        boolean hasRecords = (hasRecordings && hasSearchDates);
        // For example, 4 cameras with recorded dates give true; a single camera or no dates give
        // false, and case -100 then locks scrolling.
        boolean moreThanOneCamera = (cameraIndexes.length > 1 && hasSearchDates
                ? true
                : false);
        boolean gridViewSupported = (AppFeatures.AppSettings.isLayoutSelectionEnabled()
                && moreThanOneCamera ? true : false);

        switch (cur) {
            // The no-data state: transport buttons off, but the search options stay available and
            // scrolling is allowed only with more than one camera. The jump button is left as it
            // was.
            case -100: {
                controlBar.setSkipBackwardEnabled(false);
                controlBar.setFastBackwardEnabled(false);
                controlBar.setStepBackwardEnabled(false);
                controlBar.setStepForwardEnabled(false);
                controlBar.setFastForwardEnabled(false);
                controlBar.setSkipForwardEnabled(false);
                controlBar.setPlayEnabled(false);
                controlBar.setSearchOptions(hasRecords, hasSearchDates,
                        moreThanOneCamera, gridViewSupported);
                if (gridViewSupported) {
                    controlBar.setCameraCount(cameraIndexes.length);
                }
                videoScreen.setScrollLock(!moreThanOneCamera);
                return;
            }
            case -10: {
                // The ready state: all transport buttons on, search options refreshed, and
                // scrolling unlocked unless the smart filter is on.
                controlBar.setSkipBackwardEnabled(true);
                controlBar.setFastBackwardEnabled(true);
                controlBar.setStepBackwardEnabled(true);
                controlBar.setPlayEnabled(true);

                // After a step, skip, pause, ready or selection state the play button shows its
                // play face; after a fast state it shows its fast face. Any other previous value
                // leaves the face unchanged.
                if (pre == -4 || pre == -1 || pre == 1 || pre == 4
                        || pre == 0 || pre == -10 || pre == 100 || pre == 101) {
                    controlBar.showPlayState();
                } else if (pre == 2 || pre == 3 || pre == -3) {
                    controlBar.showFastState();
                }
                controlBar.setStepForwardEnabled(true);
                controlBar.setFastForwardEnabled(true);
                controlBar.setSkipForwardEnabled(true);

                controlBar.setSearchOptions(hasRecords, hasSearchDates,
                        moreThanOneCamera, gridViewSupported);
                if (gridViewSupported) {
                    controlBar.setCameraCount(cameraIndexes.length);
                }

                if (!smartFilterOn) {
                    videoScreen.setScrollLock(false);
                }
                boolean isSupported;
                // The renderer is asked only when the searcher is connected, dewarp is enabled and
                // the page type is 0. On page 0 exactly one of the control-bar filter button
                // (supported) and the menu filter item (isSmartFilterNeeded, not supported) is
                // offered; on other pages neither is.
                if (RSearcherWrapper.getInstance().isConnected()
                        && AppFeatures.AppSettings.isDewarpEnabled()
                        && videoScreen.getPageType() == 0) {
                    isSupported = RRendererWrapper.getInstance().getRenderer(videoScreen.getChannelId())
                            .isSmartFilterSupported(videoScreen.getFirstCameraInCurrentPage());
                    isSmartFilterNeeded = !isSupported;
                } else {
                    isSupported = false;
                }
                if (videoScreen.getPageType() == 0 && !isSupported) {
                    isSmartFilterNeeded = true;
                } else {
                    isSmartFilterNeeded = false;
                }
                controlBar.setSmartFilterVisible(isSupported);
                controlBar.setSmartFilterEnabled(isSupported);
                return;
            }
            case -200:
            // Startup and camera-selection states: every button off, including the smart filter,
            // and scrolling locked.
            case 100: {
                controlBar.setSmartFilterVisible(false);
                controlBar.setSmartFilterEnabled(false);
                controlBar.setSkipBackwardEnabled(false);
                controlBar.setFastBackwardEnabled(false);
                controlBar.setStepBackwardEnabled(false);
                controlBar.setPlayEnabled(false);
                controlBar.setStepForwardEnabled(false);
                controlBar.setFastForwardEnabled(false);
                controlBar.setSkipForwardEnabled(false);
                controlBar.setJumpEnabled(false);
                videoScreen.setScrollLock(true);
                return;
            }
            case -4:
            case -1:
            case 1:
            case 4: {
                // Skip and step states disable every button but leave scrolling free.
                controlBar.setSkipBackwardEnabled(false);
                controlBar.setFastBackwardEnabled(false);
                controlBar.setStepBackwardEnabled(false);
                controlBar.setPlayEnabled(false);
                controlBar.setStepForwardEnabled(false);
                controlBar.setFastForwardEnabled(false);
                controlBar.setSkipForwardEnabled(false);
                controlBar.setJumpEnabled(false);
                videoScreen.setScrollLock(false);
                return;
            }
            case -3:
            case 2:
            case 3: {
                // Fast states keep only the button of the running direction: -3 keeps fast
                // backward, 3 keeps fast forward, and 2 keeps neither. Pressing that button again
                // in the same state only changes the speed in onCommand.
                controlBar.setSkipBackwardEnabled(false);
                controlBar.setFastBackwardEnabled(cur == -3);
                controlBar.setStepBackwardEnabled(false);
                controlBar.setStepForwardEnabled(false);
                controlBar.setFastForwardEnabled(cur == 3);
                controlBar.setSkipForwardEnabled(false);
                controlBar.setJumpEnabled(false);
                videoScreen.setScrollLock(true);
                return;
            }
            case 0: {
                // Pause changes buttons only when the previous state was fast (2, 3 or -3); from
                // any other state the buttons stay as they were.
                if (pre != 2 && pre != 3 && pre != -3) {
                    return;
                }
                controlBar.setFastBackwardEnabled(false);
                controlBar.setFastForwardEnabled(false);
                controlBar.setPlayEnabled(false);
                return;
            }
            default: {
                controlBar.setSkipBackwardEnabled(false);
                controlBar.setFastBackwardEnabled(false);
                controlBar.setStepBackwardEnabled(false);
                controlBar.setPlayEnabled(false);
                controlBar.setStepForwardEnabled(false);
                controlBar.setFastForwardEnabled(false);
                controlBar.setSkipForwardEnabled(false);
                controlBar.setJumpEnabled(false);
                videoScreen.setScrollLock(true);
                return;
            }
        }
    }

    boolean setSingleView(boolean enabled) {
        // Single view is kept only on page type 0, so enabling it on another page stores false.
        // The menu is rebuilt only when the requested value differs from the stored one, and the
        // method always returns true.
        if (enabled != isSingleView) {
            isSingleView = enabled && videoScreen.getPageType() == 0;
            invalidateOptionsMenu();
        }
        return true;
    }

    private void setReservedCommand(int command) {
        reservedCommand = command;
    }

    private void initCameras(int cameracount) {
        // Fills cameraIndexes with 0 to count-1 only while it is still empty; later camera counts
        // keep the existing list. A count of 0 leaves it empty.
        if (cameraIndexes.length == 0) {
            cameraIndexes = new int[cameracount];
            for (int i = 0; i < cameracount; ++i) {
                cameraIndexes[i] = i;
            }
        }
    }


    //
    // State Controls
    //
    final synchronized void applyCommand(int atomicCmds) {
        // All activity state changes pass through here with isReadyState false, so SearchState is
        // updated together with the buttons.
        updateControls(atomicCmds, false);
    }

    //
    // Options Menus
    //
    final boolean handleMenuItem(int itemId) {
        // Ids 1000 (watch), 1010 (capture) and 1020 (smart filter) come from onPrepareOptionsMenu;
        // 1130 opens a speed picker. Any other id returns false, so onOptionsItemSelected falls
        // back to the base class.
        switch (itemId) {
            case 1000:
                // Search is paused before leaving. With a site key the watch screen opens on the
                // current first camera with layout -1; without one the home activity opens.
                RSearcherWrapper.getInstance().pause();
                String siteId;
                if (siteInfo != null) {
                    siteId = siteInfo.getSiteKey();
                } else {
                    siteId = "";
                }
                Intent watchIntent;

                if (siteId.length() > 0) {
                    int firstCamera = videoScreen.getFirstCameraInCurrentPage();
                    watchIntent = new Intent(this, WatchActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("SITE_INFO_SITEKEY", siteId);
                    // A temporal site is labelled TEMPORAL_DEVICE instead of its own host type.
                    extras.putString("HOST_INFO_TYPE", (siteInfo.isTemporal() ?
                            HostInfo.HostType.TEMPORAL_DEVICE : siteInfo.getHostType()).name());
                    extras.putInt("INITIAL_CAMERA", firstCamera);
                    extras.putInt("INITIAL_LAYOUT", -1);
                    watchIntent.putExtras(extras);
                } else {
                    watchIntent = new Intent(this, getHomeActivityClass());
                }
                // The delegates are reset and dropped and the video is released before the next
                // activity starts; isActive false then makes onCommand ignore actions during the
                // shutdown.
                if (roiDelegate != null) {
                    roiDelegate.reset();
                    roiDelegate = null;
                }
                if (scaleDelegate != null) {
                    scaleDelegate.reset();
                    scaleDelegate = null;
                }
                videoScreen.release();
                startActivity(watchIntent);
                isActive = false;
                disconnect(2);
                finish();

                return true;
            case 1010:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
                builder.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
                builder.setPositiveButton(R.string.RS_OK, null);
                AlertDialog permissionDenied = builder.create();

                // When the permission is not yet granted, the capture resumes from
                // onRequestPermissionsResult under request code 1010.
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1010, permissionDenied)) {
                    saveImage();
                }

                return true;

            case 1130:
                // Item index maps to speed values 5, 10, 20, 40, 80 and 160, which is the
                // multiplier times 10, with HALF as 5; for example "x4" at index 3 sends 40.
                final String[] speeds = new String[] {
                        "HALF", "x1", "x2", "x4", "x8", "x16"
                };
                DialogManager.DialogFactory speedFactory = new DialogManager.DialogFactory() {
                    @Override
                    public Dialog createDialog() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                        builder.setTitle("Play Speed");
                        builder.setSingleChoiceItems(speeds, -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // speed would stay 0 only for an index outside 0 to 5, which the
                                // six-item list does not produce.
                                int speed = 0;
                                Toast.makeText(SearchActivity.this, speeds[which], Toast.LENGTH_SHORT).show();
                                switch (which) {
                                    case 0:
                                        speed = 5;
                                        break;
                                    case 1:
                                        speed = 10;
                                        break;
                                    case 2:
                                        speed = 20;
                                        break;
                                    case 3:
                                        speed = 40;
                                        break;
                                    case 4:
                                        speed = 80;
                                        break;
                                    case 5:
                                        speed = 160;
                                        break;
                                }
                                RSearcherWrapper.getInstance().setSpeed(speed);
                                dialog.dismiss();
                            }
                        });
                        return builder.create();
                    }
                };

                DialogManager.getInstance().show(speedFactory);

                return true;

            case 1020:
                Resources resources = getResources();
                // Turning the filter on sets mode 0 with the stored level and locks scrolling.
                // Turning it off sets mode -1, clears the ROI and unlocks scrolling unless the
                // state is 2 (play).
                if (!smartFilterOn) {
                    filterMode = 0;
                    videoScreen.setScrollLock(true);
                    RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), filterMode);
                    RRendererWrapper.getInstance().setFilterLevel(videoScreen.getChannelId(), (byte)filterLevel);
                } else {
                    filterMode = -1;
                    if (SearchState.getState() != 2) {
                        videoScreen.setScrollLock(false);
                    }
                    RRendererWrapper.getInstance().setFilterMode(videoScreen.getChannelId(), -1);
                    videoScreen.resetRoi();
                }
                RRendererWrapper.getInstance().requestRender(videoScreen.getFirstCameraInCurrentPage());
                videoScreen.updatePane(videoScreen.getFirstCameraInCurrentPage());
                // smartFilterOn flips only after the renderer has been set for the previous value.
                smartFilterOn = !smartFilterOn;
                videoScreen.setSmartFilterMode(smartFilterOn);

                boolean isSupported = RRendererWrapper.getInstance().getRenderer(videoScreen.getChannelId())
                        .isSmartFilterSupported(videoScreen.getFirstCameraInCurrentPage());

                // In landscape with the filter on, the control-bar filter button is hidden; when
                // the renderer does not support the filter, the button is left untouched.
                if (isSupported) {
                    if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && smartFilterOn) {
                        controlBar.setSmartFilterVisible(false);
                    } else {
                        controlBar.setSmartFilterVisible(true);
                    }
                }
                // The listener is attached to the first camera on every toggle, so filter panel
                // events reach filterListener.
                videoScreen.setFilterListener(videoScreen.getFirstCameraInCurrentPage(), filterListener);

                return true;
        }
        return false;
    }

    //***************************************************************************
    //
    // MASTER ROUTINES
    //
    //***************************************************************************


    private void switchPage(int newPageType) {
        // Looks up, for the new page type, the position that corresponds to the current first
        // pane, then resets the screen before moving there so nothing from the old layout carries
        // over.
        int currentPage = videoScreen.getFirstPaneInCurrentPage();
        int newPage = videoScreen.findPagePosition(newPageType, currentPage);

        videoScreen.applyReset();
        videoScreen.updatePage(newPageType, newPage);
    }


    @Override
    protected int getTitleIcon() {
        return R.drawable.common_title_screen;
    }

    @Override
    protected ViewGroup createTitleView() {

        titleView = new TitleVideoView(this);
        titleView.setId(11210100);
        titleView
                .setOnTitleVideoListener(new TitleVideoView.TitleVideoListener() {
                    @Override
                    public void onCloseRequested() {

                        // Repeated close taps do nothing once the first is handled. Zoom and ROI
                        // are reset, and a fast playback (group 2) is stopped through the control
                        // bar's play/pause action before the polling thread starts.
                        if (!isTitleVideoStarted) {
                            isTitleVideoStarted = true;
                            if (scaleDelegate != null) {
                                scaleDelegate.reset();
                            }
                            if (roiDelegate != null) {
                                roiDelegate.reset();
                            }
                            if (SearchState.getStateGroup() == 2) {
                                controlBar.performAction(11213614);
                            }

                            // wait until the searcher is idle before finishing
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // This polls every 10 ms off the UI thread until the state is
                                    // -10, -100 or -200 (no session, as after a disconnect). Only then
                                    // does 100160100 disconnect and leave, through the home screen
                                    // when there is no parent.
                                    while (SearchState.getState() != -10
                                            && SearchState.getState() != -100
                                            && SearchState.getState() != -200) {
                                        try {
                                            Thread.yield();
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    MessageBaseActivity.sendMessage(100160100, null);
                                }
                            }).start();
                        }
                    }

                    @Override
                    public void onInfoRequested() {
                        new InfoDialog(SearchActivity.this).show();
                    }
                });

        return titleView;
    }

    //
    // Session Events
    //
    @Override
    public boolean closeSession(int mode) {
        // Acts only for mode 2, the search session. The renderer channel is detached and released
        // even when the searcher is no longer connected; the method returns true only when a
        // connected or connecting searcher was closed.
        if (mode != 2)
            return false;

        RRendererWrapper.getInstance().setListener(videoScreen.getChannelId(), null);
        RRendererWrapper.getInstance().detach(videoScreen.getChannelId());
        if (RRendererWrapper.getInstance().getRenderer(videoScreen.getChannelId())!= null) {
            RRendererWrapper.getInstance().getRenderer(videoScreen.getChannelId()).release();
        }

        if (!RSearcherWrapper.getInstance().isConnected() && !RSearcherWrapper.getInstance().isConnecting()) {
            return false;
        }

        RSearcherWrapper.getInstance().close();

        return true;
    }

    @Override
    public void onSessionClosed(int mode) {
        if (mode != 2)
            return;
        // For the search session only, the data usage display is cleared and the progress
        // indicator hidden.
        dataUsageView.clear();
        hideProgress();
    }

    @Override
    public void registerMessages() {
        // These eleven ids must match unregisterMessages and the cases of handleMessage.
        registerMessage(100160001);
        registerMessage(100160002);
        registerMessage(100160003);
        registerMessage(100160010);
        registerMessage(100160020);
        registerMessage(100160030);
        registerMessage(100160040);
        registerMessage(100160050);
        registerMessage(100160060);
        registerMessage(100160070);
        registerMessage(100160100);
    }

    @Override
    protected void unregisterMessages() {
        unregisterMessage(100160001);
        unregisterMessage(100160002);
        unregisterMessage(100160003);
        unregisterMessage(100160010);
        unregisterMessage(100160020);
        unregisterMessage(100160030);
        unregisterMessage(100160040);
        unregisterMessage(100160050);
        unregisterMessage(100160060);
        unregisterMessage(100160070);
        unregisterMessage(100160100);
    }

    //
    // Searcher Events
    //
    @Override
    public boolean onConnect(HostInfo hostInfo, int mode) {
        // Only a mode-2 connection to a plain DEVICE host opens a search. Both listeners are set
        // before open, so events raised during open reach this activity.
        if (mode != 2) {
            return false;
        }
        if (hostInfo.getHostType() != HostInfo.HostType.DEVICE)
            return false;

        SiteInfo siteinfo = (SiteInfo) hostInfo;
        RSearcherWrapper.getInstance().setListener(this);
        RRendererWrapper.getInstance().setListener(videoScreen.getChannelId(), this);
        int rc = RSearcherWrapper.getInstance().open(siteinfo, getIntent().getExtras());
        // A negative open result closes the searcher and reports failure, passing the code on only
        // for relay sites and 0 otherwise.
        if (rc < 0) {
            RSearcherWrapper.getInstance().close();
            onConnectFailed(mode,
                    siteinfo.usesRelay() ? rc : 0,
                    null);
            return false;
        }
        return true;
    }

    //***************************************************************************
    //
    // LIFE CYCLE ROUTINES
    //
    //***************************************************************************

    //
    // Activity life cycles
    //
    @Override
    protected void onSuspended() {
        isPaused = true;
    }

    @Override
    protected void onRestored() {
        isPaused = false;
    }

    //
    // Session lifecycles
    //
    @Override
    public void onSearchDisconnected(int reason, int code, RDisconnectInfo disconnectInfo) {
        int message;
        Bundle attachment;
        // Reason 1 while the searcher is closing is treated as an ordinary close: 100160003
        // disconnects and finishes. Any other case sends 100160002 with the reason and the
        // optional info, so handleMessage shows the connection error.
        if (reason == 1 && RSearcherWrapper.getInstance().isClosing()) {
            message = 100160003;
            attachment = null;
        } else {
            attachment = new Bundle();
            attachment.putInt("DISCONNECTED_REASON", reason);
            if (disconnectInfo != null) {
                attachment.putParcelable("DISCONNECTED_INFO_ATTACHMENT",
                        disconnectInfo);
            }
            message = 100160002;
        }
        sendMessage(message, attachment);

        if (AppFlags.perfEnabled) {
            perfMonitor.stop();
        }
    }

    @Override
    public void onTwoFactorRequired(int rc, int min) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SiteInfo siteInfo = RSearcherWrapper.getInstance().getStatus().getSiteInfo();

                // Verification runs only when the site's TFA state is Verify; every other state
                // shows the not-registered notice.
                if (startMode.equals(StartMode.NONE)) {
                    showNotice(getString(R.string.RS_TFA_WAITING_MSG_IF_NOT_REGISTERED));
                    return;
                }
                if (TwoFactorAuthenticator.TfaState.fromValue(siteInfo.getTfaState())
                        == TwoFactorAuthenticator.TfaState.Verify) {
                    if (twoFactorAuth == null) {
                        twoFactorAuth = new TwoFactorAuthenticator();
                    }
                    twoFactorAuth.setListener(twoFactorListener);
                    twoFactorAuth.verify(RSearcherWrapper.getInstance().getStatus().getSiteInfo());
                    return;
                }
                showNotice(getString(R.string.RS_TFA_WAITING_MSG_IF_NOT_REGISTERED));
            }
        });
    }

    //
    // Stream Events
    //

    @Override
    public void onStreamUpdated(int param) {
        if (AppFlags.perfEnabled) {
            perfMonitor.stop();
        }
        // 100160040 seeks to the last frame time, applies the ready state and then falls through
        // to replay any reserved command.
        sendMessage(100160040, null);
    }

    @Override
    public void onSceneReady(int param) {
        sendMessage(100160050, null);
    }

    @Override
    public void onSearchReady(int cameraCount) {
        if (AppFlags.perfEnabled) {
            perfMonitor.stop();
        }

        // The idle countdown starts only once search is ready, not when the activity opens.
        if (idleTimeoutMinutes != 0 && idleTimer != null) {
            idleTimer.start();
        }

        // The camera list is set up (100160001) before the first camera is selected, so the
        // frames of the selection find the cameras on the screen.
        Bundle attachment = new Bundle();
        attachment.putInt("CAMERA_COUNT", cameraCount);
        sendMessage(100160001, attachment);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For every OEM id except OEM_ID_KT, camera 0 (a remote client's camera, when the
                // recorder has it) is selected and state 100 is recorded. Frames that follow are
                // then handled by the selection branch of onFrameReceived.
                if (AppInfo.getOemId() != OemId.OEM_ID_KT) {
                    RSearcherWrapper.getInstance().selectCamera(isRemoteClient && currentCamera >= 0
                            && currentCamera < cameraCount ? currentCamera : 0);
                    applyCommand(100);
                }
            }
        });
    }

    @Override
    public void onStreamStarted(int camera) {
        // The first started stream ends auto-seek, so later frames inside the page lead to the
        // ready state instead of a skip.
        allowAutoSeek = false;
        videoScreen.applyDisplayAt(camera);
    }

    @Override
    public void onTextureUpdateFailed(final int camera) {
        int groupState = SearchState.getStateGroup();
        int state = SearchState.getState();
        Log.e(logTag, "onTextureUpdateFailed " + camera + " status = " + groupState + ", lastCommand = " + state);
        // A recovery is tried only in state 101: the searcher seeks again to that camera's frame
        // time on the UI thread. In other states the failure is only logged.
        if (groupState == 0 && state == 101) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(logTag, "onTextureUpdateFailed : moveTo again for " + camera);
                    RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(videoScreen.getFrameTime(camera)));
                }
            });
        }
    }

    //
    // Searchengine related Events
    //
    @Override
    public void onCommand(int action, Bundle bundle) {
        // isActive is static and is cleared while the watch screen, event list or calendar is
        // opening, so actions that arrive then are dropped. Layout ids 11213210 to 11213213 switch
        // page types 0 to 3; the 113xx ids send atomic commands 0 to 8 and steps 10, 11 and 17 for
        // lastCameraIndex; the 116xx ids drive skip, step, fast and play.
        if (!isActive) return;

        switch (action) {
            case 11213338:
                sendSearchStep(lastCameraIndex, 17, bundle);
                return;
            case 11213360:
                videoScreen.applyRefresh();
                return;
            case 11213210:
                // Filter fields and layoutMode are reset even when the page type already matches;
                // only a real change applies 101 and switches page. Page type 0 goes full screen
                // in landscape, the others never do.
                roiDelegate.reset();
                smartFilterOn = false;
                isSmartFilterReady = false;
                filterLevel = maxFilterLevel;
                filterMode = 0;
                layoutMode = -1;
                if (videoScreen.getPageType() != 0) {
                    applyCommand(101);
                    videoScreen.setFullScreen(!ScreenUtil.isPortrait());
                    switchPage(0);
                }
                return;
            case 11213211:
                roiDelegate.reset();
                smartFilterOn = false;
                isSmartFilterReady = false;
                filterLevel = maxFilterLevel;
                filterMode = 0;
                layoutMode = -1;
                if (videoScreen.getPageType() != 1) {
                    applyCommand(101);
                    videoScreen.setFullScreen(false);
                    switchPage(1);
                }
                return;
            case 11213212:
                roiDelegate.reset();
                smartFilterOn = false;
                isSmartFilterReady = false;
                filterLevel = maxFilterLevel;
                filterMode = 0;
                layoutMode = -1;

                if (videoScreen.getPageType() != 2) {
                    applyCommand(101);
                    videoScreen.setFullScreen(false);
                    switchPage(2);
                }
                return;
            case 11213213:
                roiDelegate.reset();
                smartFilterOn = false;
                isSmartFilterReady = false;
                filterLevel = maxFilterLevel;
                filterMode = 0;
                layoutMode = -1;

                if (videoScreen.getPageType() != 3) {
                    applyCommand(101);
                    videoScreen.setFullScreen(false);
                    switchPage(3);
                }
                return;
            case 11213310:
                return;
            case 11213311:
                sendSearchCommand(lastCameraIndex, 0, bundle);
                return;
            case 11213312:
                sendSearchCommand(lastCameraIndex, 1, bundle);
                return;
            case 11213313:
                sendSearchCommand(lastCameraIndex, 2, bundle);
                return;
            case 11213314:
                sendSearchCommand(lastCameraIndex, 3, bundle);
                return;
            case 11213315:
                sendSearchCommand(lastCameraIndex, 4, bundle);
                return;
            case 11213316:
                sendSearchCommand(lastCameraIndex, 5, bundle);
                return;
            case 11213317:
                sendSearchCommand(lastCameraIndex, 6, bundle);
                return;
            case 11213318:
                sendSearchCommand(lastCameraIndex, 7, bundle);
                return;
            case 11213319:
                sendSearchCommand(lastCameraIndex, 8, bundle);
                return;
            case 11213330:
                return;
            case 11213331:
                sendSearchStep(lastCameraIndex, 11, bundle);
                return;
            case 11213332:
                sendSearchStep(lastCameraIndex, 10, bundle);
                return;

            case 11213512: {
                // The event list gets the camera count and the last frame time as end time, and
                // answers with request code 10. scaleDelegate is reset so the list result lands on
                // an unzoomed screen.
                isLaunchingChild = true;
                isPaused = true;
                Intent eventListIntent = new Intent(this,
                        SearchEventListActivity.class);
                eventListIntent.putExtra("EVENT_SEARCH_CAMERA_COUNT",
                        cameraIndexes.length);
                eventListIntent.putExtra("EVENT_SEARCH_END_TIME_ID",
                        videoScreen.getLastFrameTime());
                startActivityForResult(eventListIntent, 10);
                if (scaleDelegate != null) {
                    scaleDelegate.reset();
                }
                isActive = false;
                return;
            }
            case 11213513: {
                isLaunchingChild = true;
                isPaused = true;
                // The calendar opens on the date of the last shown frame and answers with request
                // code 20, which carries a time of day.
                searchDate = TimeConverter.toDate(
                        videoScreen.getLastFrameTime());

                Intent intent_calendar = new Intent(this,
                        SearchCalendarActivity.class);
                intent_calendar.putExtra("SEARCH_DATE_YEAR",
                        searchDate.getYear());
                intent_calendar.putExtra("SEARCH_DATE_MONTH",
                        searchDate.getMonth());
                intent_calendar.putExtra("SEARCH_DATE_DAY",
                        searchDate.getDay());
                startActivityForResult(intent_calendar, 20);
                if (scaleDelegate != null) {
                    scaleDelegate.reset();
                }
                isActive = false;
                return;
            }
            case 11213514: {
                // With skipRequired set, the dialog waits: the action is reserved, moveToDate
                // reloads the current date, and the 100160040/100160050 handler replays 11213514
                // after skipRequired has been cleared here, so the dialog then opens.
                if (skipRequired) {
                    Log.i(logTag, "_skipRequired");
                    setReservedCommand(11213514);
                    RSearcherWrapper.getInstance().moveToDate(TimeConverter.toDate(
                            videoScreen.getLastFrameTime()), true);
                    skipRequired = false;
                    return;
                }
                PaneSelectDialog.show(
                        this,
                        videoScreen.getFirstPaneInCurrentPage(),
                        videoScreen.getPaneListInCurrentPage().length,
                        RSearcherWrapper.getInstance().getStatus().getCameraNames(),
                        new PaneSelectDialog.Listener() {
                            @Override
                            public void onCanceled() {

                            }

                            @Override
                            public void onSelected(int page, int targetPane) {
                                // A page change turns single view off, applies 101, disables the
                                // buttons and moves the page; the filter is reset whether or not
                                // the page changed.
                                if (videoScreen.getCurrentPage() != page) {
                                    setSingleView(false);
                                    applyCommand(101);
                                    resetControls();
                                    videoScreen.updatePage(videoScreen.getPageType(), page);
                                }

                                roiDelegate.reset();
                                smartFilterOn = false;
                                filterLevel = maxFilterLevel;
                                filterMode = 0;
                            }
                        });
                return;
            }
            case 11213515: {
                // The user lock toggles. Scrolling also stays locked while playback is in group 1
                // or 2. When the first camera supports the smart filter, locking sends a motion
                // start to the first pane and unlocking sends a motion stop.
                isScrollLockedByUser = !isScrollLockedByUser;
                videoScreen.setScrollLock(isScrollLockedByUser);
                videoScreen.setScrollLock(isScrollLockedByUser ||
                        SearchState.getStateGroup() == 1 ||
                        SearchState.getStateGroup() == 2);
                lastCameraIndex = videoScreen.getFirstCameraInCurrentPage();

                if (RRendererWrapper.getInstance().getRenderer(videoScreen.getChannelId()).isSmartFilterSupported(lastCameraIndex)) {
                    RMotionCommand rmc = (isScrollLockedByUser)?
                            RMotionCommand.createStart(): RMotionCommand.createStop();
                    paneCommandHandler.sendMotion(rmc);
                }
                return;
            }
            case 11213611: {
                // With skipRequired and no bundle, state -4 is applied and the action is reserved
                // while moveToDate reloads. The replay arrives with a RESERVED bundle, which
                // performs the skip and clears skipRequired.
                if (skipRequired) {
                    if (bundle != null) {
                        RSearcherWrapper.getInstance().skipBackward();
                        skipRequired = false;
                        return;
                    }
                    applyCommand(-4);
                    setReservedCommand(11213611);
                    RSearcherWrapper.getInstance().moveToDate(TimeConverter.toDate(
                            videoScreen.getLastFrameTime()), true);
                    return;
                }
                applyCommand(-4);
                RSearcherWrapper.getInstance().skipBackward();
                return;
            }
            case 11213612: {
                applyCommand(-1);
                RSearcherWrapper.getInstance().stepBackward();
                return;
            }
            case 11213613: {
                // The state is read before applyCommand replaces it, so a second press while
                // already in -3 only changes the speed. Otherwise playback seeks to the last frame
                // time and starts fast backward. Without a bundle the speed value is -20.
                int searchState = SearchState.getState();
                applyCommand(-3);
                int value = -20;
                if (bundle != null) {
                    value = bundle.getInt("SEARCH_SPEED");
                    PlaySpeeds.PlaySpeed ps = PlaySpeeds.PlaySpeed.fromPlaySpeed(value);
                    speedPanel.showSpeed(ps, super.getScreenMode());
                }

                if (searchState != -3) {
                    RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(videoScreen.getLastFrameTime()));
                    RSearcherWrapper.getInstance().fastBackward();

                    if (AppFlags.perfEnabled) {
                        perfMonitor.start();
                    }
                } else {
                    RSearcherWrapper.getInstance().setSpeed(value);
                }

                return;
            }
            case 11213614: {
                // SEARCH_PLAY_OR_PAUSE true plays in state 2, and false pauses in state 0. Without
                // a bundle the state becomes -100 and search pauses.
                if (bundle != null) {
                    boolean isPlay = bundle.getBoolean("SEARCH_PLAY_OR_PAUSE");
                    if (isPlay) {
                        applyCommand(2);
                        RSearcherWrapper.getInstance().play();

                        if (AppFlags.perfEnabled) {
                            perfMonitor.start();
                        }
                    } else {
                        applyCommand(0);
                        RSearcherWrapper.getInstance().pause();

                        if (AppFlags.perfEnabled) {
                            perfMonitor.stop();
                        }
                    }

                } else {
                    Toast.makeText(this, "What?", Toast.LENGTH_SHORT).show();
                    applyCommand(-100);
                    RSearcherWrapper.getInstance().pause();
                }
                return;
            }
            case 11213615: {
                int searchState = SearchState.getState();
                applyCommand(3);
                // Mirror of fast backward: state 3, default value 20, and only a speed change when
                // already in state 3.
                int value = 20;
                if (bundle != null) {
                    value = bundle.getInt("SEARCH_SPEED");
                    PlaySpeeds.PlaySpeed ps = PlaySpeeds.PlaySpeed.fromPlaySpeed(value);
                    speedPanel.showSpeed(ps, super.getScreenMode());
                }

                if (searchState != 3) {
                    RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(videoScreen.getLastFrameTime()));
                    RSearcherWrapper.getInstance().fastForward();

                    if (AppFlags.perfEnabled) {
                        perfMonitor.start();
                    }

                } else {
                    RSearcherWrapper.getInstance().setSpeed(value);
                }

                return;
            }
            case 11213616: {
                applyCommand(1);
                RSearcherWrapper.getInstance().stepForward();
                return;
            }
            case 11213617: {
                // Same sequence as skip backward, with state 4: the first press applies the state
                // and reserves the action, and the RESERVED replay clears skipRequired and skips.
                if (skipRequired) {
                    if (bundle == null) {
                        applyCommand(4);
                        setReservedCommand(11213617);
                        RSearcherWrapper.getInstance().moveToDate(TimeConverter.toDate(
                                videoScreen.getLastFrameTime()), true);
                        return;
                    }
                    skipRequired = false;
                } else {
                    applyCommand(4);
                }
                RSearcherWrapper.getInstance().skipForward();
                return;
            }
            default:
                return;
        }
    }

    //************************************************************************
    //
    // HANDLER OF MESSAGES
    //
    //************************************************************************
    @Override
    public void onSessionCanceled(int mode, int param) {
        if (mode != 2) {
            return;
        }
        hideProgress();
    }

    @Override
    public void handleMessage(int message, Bundle attachment) {
        // Cases that return handle everything themselves. A case that breaks (no camera count, no
        // recorded dates, no received frame) ends in applyCommand(-100), the no-data button state.
        switch (message) {
            case 100160001:
                // A remote client's camera greater than the recorder's camera count falls back to
                // camera 0 for both currentCamera and initialCamera.
                if (isRemoteClient && currentCamera > RSearcherWrapper.getInstance().getCameraCount()) {
                    currentCamera = 0;
                    initialCamera = 0;
                }

                if (attachment != null) {
                    int cameraCount = attachment.getInt("CAMERA_COUNT");
                    initCameras(cameraCount);
                    hasRecordings = RSearcherWrapper.getInstance().hasRecordings(1);

                    // A camera not below the camera count becomes 0, so the initial layout centres
                    // on an existing camera.
                    currentCamera = (currentCamera < cameraIndexes.length) ? currentCamera : 0;

                    if (VideoLayout.VideoPane.isValidLayout(initialLayout))
                        videoScreen.setCamerasWithPane(cameraIndexes, initialLayout, currentCamera);
                    else
                        videoScreen.setCameras(cameraIndexes);

                    // Pane titles are the RS_CAM string followed by a 1-based number; three
                    // cameras give that prefix with 1, 2 and 3.
                    String []paneTitles = new String[cameraIndexes.length];

                    for (int i = 0;i < cameraIndexes.length;i++) {
                        String pre = getString(R.string.RS_CAM);
                        paneTitles[i] = pre + (i + 1);
                    }
                    videoScreen.setCameraNames(paneTitles);
                    dataUsageView.start();
                    return;
                }
                break;

            case 100160002: {
                dataUsageView.stop();
                // The top activity of the first running task decides which child to close: the
                // event query or list (request 10) or the calendar (request 20). After the error
                // is shown, the buttons are set for state 0 and SearchConnectionClosedNotice runs
                // on the UI thread.
                ActivityManager am = (ActivityManager) this
                        .getSystemService(ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).iterator().next();
                if (task.topActivity
                        .getClassName()
                        .equals(SearchEventQueryActivity.class
                                .getName())
                        || task.topActivity
                        .getClassName()
                        .equals(SearchEventListActivity.class
                                .getName())) {
                    this.finishActivity(10);
                }

                if (task.topActivity
                        .getClassName()
                        .equals(SearchCalendarActivity.class
                                .getName())) {
                    this.finishActivity(20);
                }

                int errCode = 0;
                RDisconnectInfo disconnectInfo = null;

                if (attachment != null) {
                    errCode = attachment.getInt("DISCONNECTED_REASON");
                    disconnectInfo = attachment.getParcelable("DISCONNECTED_INFO_ATTACHMENT");
                }
                showConnectionError(2, errCode, disconnectInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateControls(0, false);
                    }
                });
                runOnUiThread(new SearchConnectionClosedNotice(this));

                return;
            }
            case 100160003: {
                ActivityManager am = (ActivityManager) this
                        .getSystemService(ACTIVITY_SERVICE);
                // Same child closing as for a lost connection, followed by a disconnect and finish
                // without any error.
                ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).iterator().next();
                if (task.topActivity.getClassName().equals(SearchEventQueryActivity.class.getName())
                        || task.topActivity.getClassName().equals(SearchEventListActivity.class.getName())) {
                    this.finishActivity(10);
                }
                if (task.topActivity.getClassName().equals(SearchCalendarActivity.class.getName())) {
                    this.finishActivity(20);
                }
                disconnect(2);
                finish();
                return;
            }

            case 100160010: {
                if (!isActive) return;
                // A stream with at least one recorded date needs nothing more; with none, the
                // message falls through to the no-data state.
                boolean isRecordingExist = RSearcherWrapper.getInstance().getStatus().getRecordedDates().length > 0;
                if (isRecordingExist) {
                    return;
                }
                break;
            }
            case 100160020: {
                if (!isActive) return;
                // The no-data state applies only when no camera has received a frame; an empty
                // array also counts as none.
                boolean[] gotFrameCams = RSearcherWrapper.getInstance().getStatus().getReceivedFrames();
                boolean received = false;
                for (int i = 0; i < gotFrameCams.length; i++) {
                    if (gotFrameCams[i]) {
                        received = true;
                        break;
                    }
                }
                if (received) {
                    return;
                }
                break;
            }
            case 100160030:
            case 100160060:
                return;
            case 100160040: {
                RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(videoScreen.getLastFrameTime()));
                applyCommand(-10);
                setSingleView(videoScreen.getPageType() == 0);
            }
            // falls through to send a reserved command
            case 100160050: {
                // Only a positive id counts as reserved. It is replayed with RESERVED true and
                // then cleared to 0.
                int ticket = getReservedCommand();
                if (ticket > 0) {
                    // Send reserved command
                    Bundle bd = new Bundle();
                    bd.putBoolean("RESERVED", true);
                    onCommand(ticket, bd);
                    setReservedCommand(0);
                }
                return;
            }
            case 100160070: {
                // The filter is reset and cleared on the renderer, every pane of the current page
                // is updated and reset, and then the ready state -10 is applied.
                roiDelegate.reset();
                smartFilterOn = false;
                filterLevel = maxFilterLevel;
                filterMode = 0;
                RRendererWrapper.getInstance().clearFilter(videoScreen.getChannelId());
                for (int i = videoScreen.getFirstCameraInCurrentPage();i < videoScreen.getFirstCameraInCurrentPage() + videoScreen.getCameraListInCurrentPage().length;i++) {
                    videoScreen.updatePane(i);
                    videoScreen.applyReset();
                }
                applyCommand(-10);
                return;
            }
            case 100160100: {
                // When there is no previous activity, the home activity starts before this one
                // goes back, and isActive is cleared so no further actions run.
                if (!hasPreviousActivity()) {
                    startActivity(new Intent(this, getHomeActivityClass()));
                    isActive = false;
                }
                disconnect(2);
                super.onBackPressed();
                return;
            }
            default:
                return;
        }
        applyCommand(-100);
    }

    @Override
    public void onPaneStatusChanged(int pane, int status) {
        videoScreen.setPaneStatus(pane, PaneStatus.fromInt(status));
    }

    @Override
    public void onVideoFrame(int pane, long frame, int length, RSize size) {
        videoScreen.deliverSnapshot(pane, frame, length, size);
    }

    @Override
    public void onDewarpInfo(int pane, RVideoDewarpInfo info) {
        // Dewarp info is applied only when dewarp is enabled in the app settings.
        if (AppFeatures.AppSettings.isDewarpEnabled()) {
            videoScreen.applyDewarp(pane, info);
            sendMessage(100160060, null);
        }
    }

    @Override
    public void onFrameReceived(final SearchEvent ste) {
        isLoading = false;
        if (AppFlags.perfEnabled && perfMonitor.isStarted()) perfMonitor.update();

        // The frame's info string, active status, data event and display position are applied to
        // its pane before any page logic runs.
        videoScreen.applyStringOption(ste.camera, ste.info);
        videoScreen.setPaneStatus(ste.camera, PaneStatus.ACTIVE);
        videoScreen.applyDataEvent(ste);
        videoScreen.applyDisplayAt(ste.camera);
        RRendererWrapper.getInstance().setVideoSize(ste.resolution.getWidth(), ste.resolution.getHeight());

        int firstPane = videoScreen.getFirstCameraInCurrentPage();
        int panes = videoScreen.getPaneCapacityInCurrentPage();
        final int state = SearchState.getState();
        // A frame from a camera outside the current page means the selection must follow it; for
        // example, a page starting at camera 4 with capacity 4 accepts cameras 4 to 7, and a frame
        // from camera 1 falls outside.
        if (firstPane != ste.camera
                && (ste.camera >= panes + firstPane || ste.camera < firstPane)) {
            // In startup state -200 the cameras of the current page are simply reselected. In
            // state 100 the page moves: to initialCamera once for a remote client, to the frame's
            // camera on page type 0, or to the current first pane on other types. After 150 ms the
            // selection follows and the searcher seeks to that camera's frame time.
            if (state == -200) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSelection();
                    }
                });
            } else if (state == 100) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int pane;
                        if (videoScreen.getPageType() != 0)
                            pane = videoScreen.findPagePosition(videoScreen.getPageType(), videoScreen.getFirstPaneInCurrentPage());
                        else if (isRemoteClient) {
                            pane = videoScreen.findPagePosition(videoScreen.getPageType(), initialCamera);
                            isRemoteClient = false;
                        } else {
                            pane = videoScreen.findPagePosition(videoScreen.getPageType(), ste.camera);
                        }
                        videoScreen.updatePage(videoScreen.getPageType(), pane);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateSelection();
                                RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(videoScreen.getFrameTime(ste.camera)));
                            }
                        }, 150);

                    }
                });
            }
        } else if (state == -4 ||
                state == -1 ||
                state == 1 ||
                state == 4 ||
                state == 100 ||
                state == 101 ||
                state == -200) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While auto-seek is allowed, the session is activated and the searcher skips
                    // forward in state 101. After a stream has started, the ready state -10 is
                    // applied instead, and cameras are reselected unless the last state was a step
                    // forward (1).
                    if (allowAutoSeek) {
                        activateSession(2);
                        updateSelection();
                        applyCommand(101);
                        RSearcherWrapper.getInstance().skipForward();
                        return;
                    }
                    if (state != 1) {
                        updateSelection();
                    }
                    applyCommand(-10);
                    setSingleView(videoScreen.getPageType() == 0);
                    activateSession(2);
                }
            });
        }

        // Every frame makes the smart-filter item available and rebuilds the menu.
        isSmartFilterReady = true;
        invalidateOptionsMenu();

    }

    @Override
    public void onNoRecordedDataAt(final RDate date) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = String.format("%s\nzf%s",
                        getString(R.string.RS_NO_RECORDED_DATA),
                        DateFormatter.getInstance().format(date));
                Toast.makeText(SearchActivity.this, message, Toast.LENGTH_LONG).show();
                setSingleView(false);
            }
        });
        // Besides the toast, the usual no-data handling also runs for this date.
        onNoData();
    }

    @Override
    public void postToUi(Runnable runnable) {
        if (runnable != null) {
            runOnUiThread(runnable);
        }
    }

    @Override
    public void onNoRecordedData() {
        // With no recording at all, an alert closes the search and goes back once it is dismissed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                showAlert(SearchActivity.this, "",
                        getString(R.string.RS_NO_RECORDED_DATA),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                disconnect(2);
                                onBackPressed();
                            }
                        });
            }
        });
    }

    @Override
    public void onSearchNotSupported() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert(SearchActivity.this,
                        getString(R.string.RS_CONNECTION_FAILED),
                        getString(R.string.RS_REMOTE_HOST_NOT_SUPPORT_SEARCH),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                disconnect(2);
                                onBackPressed();
                            }
                        });
            }
        });
    }

    @Override
    public void onStreamReady() {
        sendMessage(100160010, null);
    }

    @Override
    public void onStreamCommand() {
        sendMessage(100160020, null);
    }

    @Override
    public void onNoData() {
        isSmartFilterReady = false;
        isLoading = true;
        int state = SearchState.getState();
        Runnable runnable;

        // In selection state 100 with several cameras, the first no-data event preloads every
        // camera and leaves the progress indicator showing. Otherwise a toast appears and the
        // state becomes -100, or, if a step, play or fast state was running, -10.
        if (state == 100 && !isPreloaded && cameraIndexes.length > 1) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    preloadCameras(cameraIndexes.length);
                }
            };
        } else {
            Runnable notice;
            if (state != -1 && state != 1 && state != 2 && state != 3 && state != -3) {
                notice = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this, R.string.RS_NO_RECORDED_DATA, Toast.LENGTH_SHORT).show();
                        applyCommand(-100);
                        setSingleView(false);
                    }
                };
            } else {
                // The seek back to the last shown frame runs at once on the calling thread; only
                // the toast and button change are posted.
                RSearcherWrapper.getInstance().seekTo(TimeConverter.toTime(videoScreen.getLastFrameTime()));
                notice = new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this, R.string.RS_NO_RECORDED_DATA, Toast.LENGTH_SHORT).show();
                        applyCommand(-10);
                        setSingleView(false);
                    }
                };
            }
            runOnUiThread(notice);
            runnable = new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            };
        }

        runOnUiThread(runnable);
    }

    @Override
    public void onStreamIdle() {
        sendMessage(100160030, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The event always goes down to the views first, and true is returned whatever they did
        // with it.
        super.dispatchTouchEvent(event);
        // restart the idle timeout on every touch release
        if (event.getAction() == MotionEvent.ACTION_UP && idleTimeoutMinutes != 0) {
            idleTimer.cancel();
            idleTimer.start();
        }
        return true;
    }

    //********************************************
    //
    //    START OF AN ACTIVITY
    //
    //********************************************

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Order matters: the callbacks exist before initViews hands them to VideoLayout, the site
        // is resolved before the title is set, and -200 is applied before connecting, so early
        // frames see the startup state.
        super.onCreate(savedInstanceState);

        RSearcherWrapper.getInstance().initialize();
        initCallbacks();

        // Extract parameters
        Intent i = getIntent();
        if (i != null) {
            Bundle extra = i.getExtras();

            if (extra != null) {
                String siteId = extra.getString("SITE_INFO_SITEKEY");

                // INITIAL_CAMERA defaults to -1. initialCamera keeps the requested value for the
                // first page move of a remote client.
                currentCamera = extra.getInt("INITIAL_CAMERA", -1);
                initialCamera = currentCamera;
                initialLayout = AppFeatures.AppSettings.isLayoutSelectionEnabled() ? extra.getInt("INITIAL_LAYOUT",
                        -1) : 0;
                SiteInfo targetInfo;
                // Get Site Information

                if (HostInfo.HostType.TEMPORAL_DEVICE.name()
                        .equalsIgnoreCase(extra.getString("HOST_INFO_TYPE"))) {
                    targetInfo = TemporalSiteInfo.getInstance().getSiteInfo();
                } else {
                    if (HostInfo.HostType.G2CLIENT_URI.name()
                            .equalsIgnoreCase(extra.getString("HOST_INFO_TYPE"))) {
                        isRemoteClient = true;
                    }
                    targetInfo = SiteRepository.getInstance().findSite(siteId);
                }
                siteInfo = targetInfo;
            }
        }

        initViews();

        titleView.setText((siteInfo == null || siteInfo.isTemporal()) ? "" : siteInfo.getSiteKey());

        controlBar.setJumpEnabled(false);

        applyCommand(-200);

        // Only a site that supports search connects. The network info provider then reads the
        // overall and per-host speeds from RCore.
        if (siteInfo != null && siteInfo.isSearchSupported()) {
            connect(this, 2, siteInfo);
            NetworkBaseActivity.NetworkInfoProvider retriever = new NetworkBaseActivity.NetworkInfoProvider() {
                @Override
                public int getNetworkSpeed() {
                    return RCore.getInstance().getNetworkSpeed();
                }

                @Override
                public int getSiteSpeed() {
                    return RCore.getInstance().getSiteSpeed(siteInfo.getHostId());
                }

            };
            setNetworkInfoProvider(retriever);
            return;
        }
        showAlert(this, getString(R.string.RS_CONNECTION_FAILED),
                getString(R.string.RS_UNSUPPORTED_PRODUCT),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The session is closed if still open, then the searcher is released, the timer cancelled,
        // and the delegates and authenticator cleared; the video is released just before
        // super.onDestroy.
        if (RSearcherWrapper.getInstance().isConnected() || RSearcherWrapper.getInstance().isConnecting()) {
            disconnect(2);
        }
        RSearcherWrapper.getInstance().release();
        if (idleTimeoutMinutes != 0 && idleTimer != null) {
            idleTimer.cancel();
        }
        idleTimer = null;
        if (scaleDelegate != null) {
            scaleDelegate.reset();
        }
        if (roiDelegate != null) {
            roiDelegate.reset();
            roiDelegate = null;
        }

        RSearcherWrapper.getInstance().setListener(null);

        if (twoFactorAuth != null) {
            twoFactorAuth.setListener(null);
            twoFactorAuth.release();
            twoFactorAuth = null;
        }

        if (isPaused) {
            super.onSuspended();
        }
        videoScreen.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // isActive and isPaused are restored for every request code, including canceled results,
        // before the result is examined.
        isActive = true;
        isPaused = false;
        switch (requestCode) {
            case 10: {
                if (resultCode == RESULT_OK) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("SCREEN_ATTACHMENT", requestCode);
                    bundle.putAll(data.getExtras());
                    // For an OK result, data and its extras provide the camera and event index
                    // chosen in the list.
                    int resultCamera = data.getExtras().getInt("SEARCH_EVENT_RESULT_CAMERA");
                    final int resultEventIndex = data.getExtras().getInt("SEARCH_EVENT_RESULT_INDEX");

                    if (AppFeatures.AppSettings.isLayoutSelectionEnabled()) {
                        videoScreen.setPage(0);
                    }
                    int oldPane = videoScreen.findPagePosition(videoScreen.getPageType(),
                            videoScreen.getFirstPaneInCurrentPage());
                    int targetPane = videoScreen.findPagePosition(videoScreen.getPageType(), resultCamera);

                    // State 101 is applied, and the result camera is selected and focused before
                    // the jump.
                    applyCommand(101);
                    videoScreen.selectCamera(resultCamera);
                    videoScreen.focusCamera(resultCamera);
                    // On the same page the event jump happens at once. Otherwise it waits for
                    // the page change (SearchScreenChangeListener.onPageChanged) after updatePage, so it
                    // applies to the page that holds the camera.
                    if (targetPane == oldPane) {
                        RSearcherWrapper.getInstance().moveToEvent(resultEventIndex);
                    } else {
                        // run the jump once the page change has been applied
                        screenChangeListener.setPendingAction(new Runnable() {
                            @Override
                            public void run() {
                                RSearcherWrapper.getInstance().moveToEvent(resultEventIndex);
                            }
                        });
                        videoScreen.updatePage(videoScreen.getPageType(), targetPane);
                    }
                    // The filter is reset on both paths, so the event is shown without the
                    // previous filter or ROI.
                    roiDelegate.reset();
                    smartFilterOn = false;
                    filterLevel = maxFilterLevel;
                    filterMode = 0;
                }
                break;
            }
            case 20: {
                if (resultCode == RESULT_OK) {
                    RRendererWrapper.getInstance().clearFilter(videoScreen.getChannelId());

                    // Every pane of the current page is reset. The chosen hour, minutes and
                    // seconds then become an RTime for moveToTime.
                    for (int i = videoScreen.getFirstCameraInCurrentPage();i < videoScreen.getFirstCameraInCurrentPage() + videoScreen.getCameraListInCurrentPage().length;i++) {
                        videoScreen.updatePane(i);
                        videoScreen.applyReset();
                    }
                    RTime timepoint = new RTime();
                    timepoint.set(data.getExtras().getInt("SEARCH_TIME_HOUR"),
                            data.getExtras().getInt("SEARCH_TIME_MINUTES"),
                            data.getExtras().getInt("SEARCH_TIME_SECONDS"));
                    roiDelegate.reset();
                    smartFilterOn = false;
                    filterLevel = maxFilterLevel;
                    filterMode = 0;
                    applyCommand(101);

                    RSearcherWrapper.getInstance().moveToTime(timepoint);
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (handleMenuItem(item.getItemId())) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears isLaunchingChild, so the next pause that is not caused by a child disconnects and
        // finishes.
        isActive = true;
        isLaunchingChild = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving for anything but a child activity ends the session with a disconnect and finish;
        // when the activity is already finishing, nothing more is done here.
        if (!isFinishing() && !isLaunchingChild) {
            if (scaleDelegate != null) {
                scaleDelegate.reset();
            }

            disconnect(2);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back unwinds one level per press: zoom, the open control-bar menu, fast playback (paused
        // through play/pause), a valid layoutMode (its layout action replayed), and only then a
        // filter reset, disconnect and exit.
        if (scaleDelegate != null && videoScreen.isScaled()) {
            scaleDelegate.reset();
            return;
        }

        if (controlBar.isMenuOpen()) {
            controlBar.closeMenu();
            return;
        }

        if (SearchState.getStateGroup() == 2) {
            controlBar.performAction(11213614);
        } else if (VideoLayout.VideoPane.isValidLayout(layoutMode)) {
            switch (layoutMode) {
                case 0:
                    controlBar.performAction(11213210);
                    break;

                case 1:
                    controlBar.performAction(11213211);
                    break;

                case 2:
                    controlBar.performAction(11213212);
                    break;

                case 3:
                    controlBar.performAction(11213213);
                    break;

                default:
                    break;
            }
        } else {
            if (roiDelegate != null) {
                roiDelegate.reset();
                smartFilterOn = false;
                isSmartFilterReady = false;
                filterLevel = maxFilterLevel;
                filterMode = -1;
            }
            disconnect(2);
            super.onBackPressed();
        }
    }

    @SuppressLint("NewApi")
    protected void initViews() {
        // Resets SearchState to 0; onCreate applies -200 right after this returns.
        SearchState.resetState();

        RelativeLayout searchActivityLayout = new RelativeLayout(this);

        if (AppFeatures.DisplayFeatures.useBackgroundImage() && !AppFeatures.DisplayFeatures.isBackgroundDisabled()) {
            searchActivityLayout.setBackgroundColor(Color.TRANSPARENT);
            searchActivityLayout.setBackgroundResource(R.drawable.live_p_back);

        } else {
            searchActivityLayout.setBackgroundColor(Color.BLACK);
        }
        setContentView(searchActivityLayout);
        Resources resource = getResources();
        DisplayMetrics metrics = resource.getDisplayMetrics();

        bottomSpacer = new View(this);
        bottomSpacer.setId(99);
        bottomSpacer.setBackgroundColor(Color.TRANSPARENT);
        // The spacer is as tall as the control bar (fixed height times the display density), and
        // the centre area sits above it, so the video is not drawn under the bar in portrait.
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (ControlBar.getFixedHeight() * metrics.density));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        searchActivityLayout.addView(bottomSpacer, rlParams);

        RelativeLayout center = new RelativeLayout(this);
        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.addRule(RelativeLayout.ABOVE, 99);
        searchActivityLayout.addView(center, rlParams);

        RelativeLayout socket = new RelativeLayout(this);

        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The channel is allocated and prepared before VideoScreen is built on it. Every renderer
        // call in this class uses videoScreen.getChannelId().
        final int channel = ChannelRegistry.getInstance().allocate(this);

        RRendererWrapper.getInstance().prepareChannel(channel);
        videoScreen = new VideoLayout(channel, this);
        videoScreen.setBackgroundColor(Color.TRANSPARENT);
        videoScreen.setOnVideoScreenChangedListener(screenChangeListener);
        videoScreen.setVideoScaleDelegate(scaleDelegate);
        videoScreen.setVideoRoiDelegate(roiDelegate);
        videoScreen.setVideoScrollDelegate(scrollDelegate);
        videoScreen.setId(100);
        center.addView(videoScreen, rlParams);

        // Size 0 with all four edges aligned to videoScreen (id 100) makes the speed panel cover
        // the video exactly.
        rlParams = new RelativeLayout.LayoutParams(0, 0);
        rlParams.addRule(RelativeLayout.ALIGN_LEFT, 100);
        rlParams.addRule(RelativeLayout.ALIGN_TOP, 100);
        rlParams.addRule(RelativeLayout.ALIGN_RIGHT, 100);
        rlParams.addRule(RelativeLayout.ALIGN_BOTTOM, 100);

        speedPanel = new SpeedPanel(this);
        center.addView(speedPanel, rlParams);

        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        center.addView(socket, rlParams);

        rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controlBar = new ControlBar(this, this, socket, paneCommandHandler);
        searchActivityLayout.addView(controlBar, rlParams);

        dataUsageView = new DataUsageView(this);
        dataUsageView.setDataUsageUpdateDelegate(new DataUsageView.DataUsageUpdateDelegate() {
            // lastSpeed keeps the last non-zero perf reading, so the display does not fall to 0
            // between measurements. Received bytes are 0 when usage cannot be read, and the
            // connection count is RCore's value for relay sites and 1 otherwise.
            float lastSpeed = 0f;
            RNetworkUsage usage = new RNetworkUsage();
            @Override
            public long getReceivedBytes() {
                if ( RSearcherWrapper.getInstance().getNetworkUsage(usage)) {
                    return usage.getTotalBytes();
                } else {
                    return 0;
                }
            }

            @Override
            public float getSpeed() {
                float retrievedSpeed =  perfMonitor.getValue();
                if (retrievedSpeed != 0) {
                    lastSpeed = retrievedSpeed;
                }
                return lastSpeed;
            }

            @Override
            public int getConnectionCount() {
                return (siteInfo.usesRelay())?
                        RCore.getInstance().getConnectionCount(): 1;
            }
        });
        rlParams = new RelativeLayout.LayoutParams(ScreenUtil.getDataUsageWidth(), ScreenUtil.dpToPx(20f));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        searchActivityLayout.addView(dataUsageView, rlParams);


        TipManager.getInstance().register(TipKeys.TARGET, TipKeys.MESSAGE);
        dataUsageView.setClickable(true);
        dataUsageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TipManager.getInstance().isShown(TipKeys.TARGET)) {
                    return;
                }
                TipManager.getInstance().show(TipKeys.TARGET);
            }
        });

        // Portrait shows the data usage view and spacer; landscape hides them and the action bar,
        // and goes full screen only on page type 0. Scrolling starts locked either way until a
        // ready state unlocks it.
        if (ScreenUtil.isPortrait()) {
            dataUsageView.setVisibility(View.VISIBLE);
            bottomSpacer.setVisibility(View.VISIBLE);
            videoScreen.setFullScreen(false);
            videoScreen.setOnLongClickListener(null);
            controlBar.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else {
            setActionBarVisible(false);
            bottomSpacer.setVisibility(View.GONE);
            dataUsageView.setVisibility(View.GONE);
            videoScreen.setFullScreen((videoScreen.getPageType() == 0));
            controlBar.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        videoScreen.setScrollLock(true);

        idleTimeoutMinutes = AppSession.getInstance().getIdleTimeoutMinutes();

        // The timer length is idleTimeoutMinutes times 60 times 1000 ms, ticking each second; for
        // example, 5 minutes gives 300000 ms. On finish, a mobile network (type 2) closes the
        // search with result 11218127; otherwise the timer restarts while a timeout is set.
        idleTimer = new CountDownTimer(idleTimeoutMinutes * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // on a mobile network the search is closed after the idle timeout
                if (getNetworkType(getBaseContext()) == 2) {
                    disconnect(2);
                    setResult(11218127);
                    finish();
                    return;
                }

                if (idleTimeoutMinutes != 0) {
                    idleTimer.cancel();
                    idleTimer.start();
                }
            }
        };

        screenRatioToast = Toast.makeText(getBaseContext(), R.string.RS_SCREEN_RATIO, Toast.LENGTH_SHORT);
        videoRatioToast = Toast.makeText(getBaseContext(), R.string.RS_VIDEO_RATIO, Toast.LENGTH_SHORT);
    }

    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration configuration) {
        // Repeats the orientation setup of initViews and restarts the idle countdown. An undefined
        // orientation changes nothing, not even the control bar.
        super.onConfigurationChanged(configuration);

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setActionBarVisible(true);
            if (idleTimeoutMinutes != 0) {
                idleTimer.cancel();
                idleTimer.start();
            }
            videoScreen.setOnLongClickListener(null);
            dataUsageView.setVisibility(View.VISIBLE);
            bottomSpacer.setVisibility(View.VISIBLE);
            videoScreen.setFullScreen(false);

        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setActionBarVisible(false);
            if (idleTimeoutMinutes != 0) {
                idleTimer.cancel();
                idleTimer.start();
            }
            dataUsageView.setVisibility(View.GONE);
            bottomSpacer.setVisibility(View.GONE);
            videoScreen.setFullScreen((videoScreen.getPageType() == 0));
        } else {
            return;
        }

        controlBar.setOrientation(configuration.orientation);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Rebuilt on each invalidateOptionsMenu: watch is always present, capture only in single
        // view on page type 0, and the smart filter only when the settings support it, it is
        // needed on this page and a frame has arrived. Its title adds the off text while the
        // filter is on.
        menu.clear();

        menu.add(0, 1000, 0, AppFeatures.Texts
                .getWatchMenuTitle()).setIcon(R.drawable.common_menu_watch);

        if (videoScreen.getPageType() == 0
                && isSingleViewMode()) {
            menu.add(0, 1010, 0, getString(R.string.RS_CAPTURE)).setIcon(R.drawable.common_menu_capture);
        }

        if (AppFeatures.AppSettings.supportsSmartFilter() && isSmartFilterNeeded && isSmartFilterReady) {
            String smartFilterString = !smartFilterOn ? getString(R.string.RS_SMART_FILTER) : (getString(R.string.RS_SMART_FILTER) + " " + getString(R.string.RS_OFF));
            menu.add(0, 1020, 0, smartFilterString);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(logTag, "onRequestPermissionsResult");
        // Only request 1010 is handled: a grant resumes the capture, and a denial is only logged.
        switch(requestCode) {
            case 1010:
                if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    Log.i(logTag, "onRequestPermissionsResult granted");
                    saveImage();

                }else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                    Log.i(logTag, "onRequestPermissionsResult denied");
                }
                return;

        }
    }
}
