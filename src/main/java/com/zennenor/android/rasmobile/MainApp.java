/*
 * At process start this reads total memory, initializes the shared helpers and session, picks the
 * home and login screens by OEM, configures the RCore engine once, and then creates the
 * notification channel. The second half is a static hub for the older screens. It creates the
 * WatchClass engine, decoder and video player lazily under one lock, and keeps the channel, camera
 * count, selected camera and latest status in volatile fields that the engine callbacks update.
 * Screens call setChannel(-1), connect, pick a camera with setSelectedCamera, and then read titles
 * and status while frames pass through the shared FrameQueue.
 */
package com.zennenor.android.rasmobile;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.overlay.PageMetrics;
import com.zennenor.android.rasmobile.activity.resource.ResourceManager;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.data.PushDataManager;
import com.zennenor.android.rasmobile.data.SecureStore;
import com.zennenor.android.rasmobile.layout.ScreenLayout;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.redx.NsokManager;
import com.zennenor.android.rasmobile.util.CodePageHelper;
import com.zennenor.android.rasmobile.util.ContextUtil;
import com.zennenor.android.rasmobile.util.DateFormatter;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.ResourceUtil;
import com.zennenor.android.rasmobile.util.StringManager;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.sdk.FrameInfoParameter;
import com.zennenor.android.sdk.decoder.DecoderClass;
import com.zennenor.android.sdk.watch.CallbackWatch;
import com.zennenor.android.sdk.watch.NetDeviceStatusParameter;
import com.zennenor.android.sdk.watch.NetStatusParameter;
import com.zennenor.android.sdk.watch.WatchClass;
import com.zennenor.android.widgetx.MainWidgetProvider;
import com.revo.android.revomobile.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainApp extends Application {

    private final static String TAG = MainApp.class.getSimpleName();

    /**
     * Total RAM in MB, set by readTotalMemory in onCreate. It stays 0 if initialize runs first,
     * which counts as not large memory.
     */
    private static long totalMemoryMb;
    /**
     * Set by initCore after its first run, even when engine setup threw, so the core is configured
     * at most once per process.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Every step runs on each call, but only the first call configures the core.
     * AppInfo.initialize must come before any getOemId use, because getOemId reads its string
     * resource through the stored context.
     */
    public static synchronized void initialize(Context context) {
        try {
            // Loads and statically initializes AsyncTask on the calling thread, which is the main
            // thread when the call comes from onCreate.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        DeviceUtil.setContext(context);
        ContextUtil.init(context);
        StringManager.init(context);
        ResourceUtil.init(context);
        DateFormatter.init(context);
        AppInfo.initialize(context);

        // Example: 4,294,967,296 bytes of RAM is 4096 MB, which is above 3500, so the session is
        // marked large memory; 3072 MB is not.
        if (totalMemoryMb > 3500L) {
            AppSession.getInstance().setLargeMemory(true);
        } else {
            AppSession.getInstance().setLargeMemory(false);
        }

        if (AppInfo.getOemId() == OemId.OEM_ID_NSOK) {
            Class<? extends BaseActivity> loginActivity = null;
            Class<? extends BaseActivity> homeActivity = null;
            try {
                // Looked up by name. If a class is missing, the exception is printed and that
                // variable stays null, leaving the home screen or the handler's login activity
                // null.
                homeActivity = (Class<? extends BaseActivity>) Class.forName("com.zennenor.android.rasmobile.activity.SiteListActivity");
                loginActivity = (Class<? extends BaseActivity>) Class.forName("com.zennenor.android.rasmobile.activity.NSOKLoginActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            NsokManager.getInstance(); // class loading

            BaseActivity.setHomeActivity(homeActivity);

            final Class<? extends BaseActivity> finalLoginActivity = loginActivity;
            BaseActivity.setLoginHandler(new BaseActivity.LoginHandler() {
                @Override
                public Class<? extends BaseActivity> getLoginActivity() {
                    return finalLoginActivity;
                }

                @Override
                public void logout() {
                    NsokManager.getInstance().logout();
                }

                @Override
                public boolean isLoggedIn() {
                    return NsokManager.getInstance().isLoggedIn();
                }
            });
        } else {
            BaseActivity.setHomeActivity(SiteListActivity.class);
        }

        Log.i(TAG, "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++"
                + "\n\tresource dip description = " + DeviceUtil.getDipDescription()
                + "\n\tresource isTablet = " + DeviceUtil.isTablet()
                + "\n\tisTablet = " + DeviceUtil.isTablet()
                + "\n++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

        AppFlags.init(context);
        ResourceManager.getInstance().setAssets(context.getAssets());
        ResourceManager.getInstance().setResources(context.getResources());

        // The push data and push managers are set up only when push is enabled, and before the
        // session is loaded.
        if (AppFeatures.AppSettings.isPushEnabled()) {
            PushDataManager.getInstance().init(context);
            PushManager.getInstance().init(context, AppInfo.getOemId());
        }

        PageMetrics.initMetrics(context);

        Locale.getDefault();

        // The session is loaded first: initCore hands its core settings to the engine.
        AppSession.getInstance().load(context);

        initCore(context);
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    /**
     * Builds one channel with id NOTICHANNEL and private lock-screen visibility; its importance is
     * high only for OEM_ID_SCSKT.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = null;

            // Notification channels exist only on API 26+
            if (AppInfo.getOemId() == OemId.OEM_ID_SCSKT) {
                notificationChannel = new NotificationChannel("NOTICHANNEL", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            } else {
                notificationChannel = new NotificationChannel("NOTICHANNEL", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            }
            notificationChannel.setDescription("channel description");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private static synchronized void initCore(Context context) {
        // Later calls return at once, so this method does not pass on session settings that change
        // afterwards.
        if(initialized.get())
            return;

        Locale.getDefault();

        try {
            // The session's code page: the one chosen in settings, by default the phone language's.
            CodePage codePage = CodePageHelper.currentCodePage();
            RCore.getInstance().setCodePage(codePage);

            // A null or empty id is only logged; it is still passed to the engine.
            String deviceId = SecureStore.getDeviceId(context);
            if (deviceId == null || deviceId.isEmpty()) {
                Log.e(TAG, "Invalid deviceId");
            } else {
                Log.i(TAG, "client device id : " +  deviceId);
            }

            RCore.getInstance().setDeviceId(deviceId);
            OemId oemId = AppInfo.getOemId();
            // The engine gets the OEM's engine id, for example 1000 for an OEM constant built with
            // one number.
            RCore.getInstance().setOemId(oemId.toREDOEMID());

            RCore.getInstance().setCoreSettings(AppSession.getInstance().getCoreSettings());

            if(AppFeatures.AppSettings.isCoreDebugEnabled()) {
                RCore.getInstance().setDebugMode(true);
            }
            else {
                RCore.getInstance().setDebugMode(false);
            }
            // With OpenGL ES 2 the engine renders in mode 2 with a 0 by 0 render size, 4 workers
            // and a 20 * 1024 * 1024 = 20,971,520 byte buffer. Otherwise only mode 1 is set, and
            // the other settings keep the engine's own values.
            if (DeviceUtil.supportsOpenGlEs2()) {
                Log.i(TAG, String.format(Locale.getDefault(), "supports OpenGL ES version larger than 2.0"));
                RCore.getInstance().setRenderMode(2);
                RCore.getInstance().setRenderSize(new RSize(0, 0));
                RCore.getInstance().setWorkerCount(4);
                RCore.getInstance().setBufferSize(20 * 1024 * 1024);

            } else {
                RCore.getInstance().setRenderMode(1);
            }

            // Hardware decoding is only ever switched on here; when the feature is off, the engine
            // keeps its own value.
            if (AppFeatures.AppSettings.isHardwareDecodingEnabled()) {
                RCore.getInstance().setHardwareDecoding(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        initialized.set(true);
    }

    private void readTotalMemory() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, and the two integer divisions by 1024 truncate to whole MB: for
        // example, 3,900,000,000 bytes gives 3719.
        totalMemoryMb = memoryInfo.totalMem / 1024 / 1024;
        Log.d("IDISBLINK", "" + totalMemoryMb);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the widget is told about the change, with event value 0, before the default
        // handling runs.
        if (AppFeatures.AppSettings.isWidgetEnabled()) {
            MainWidgetProvider.sendEvent(new MainWidgetProvider.WidgetEvent(MainWidgetProvider.WidgetEvent.Type.ChangeOrientation, 0), MainApp.this);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come before initialize, which compares totalMemoryMb with 3500.
        readTotalMemory();

        initialize(getBaseContext());

        createNotificationChannel();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    // ---------------------------------------------------------------------------------------
    // Older version (AppBaseActivity, WatchScreenActivity, VideoPlayer, adapter/CameraListAdapter,
    // util/StringManager, util/NetworkMonitor, sdk.watch.CallbackWatch): the static hub between
    // the older screens and the older watch engine (sdk.watch.WatchClass, sdk.decoder.DecoderClass).
    // The engine is made on first use, so the main version never starts it.

    /** Callbacks the older engine is asked for: one bit per CallbackWatch code. */
    private static final int WATCH_CALLBACKS = (1 << CallbackWatch.ONCONNECTED)
            | (1 << CallbackWatch.ONDISCONNECTED)
            | (1 << CallbackWatch.FRAMELOADED)
            | (1 << CallbackWatch.STATUSLOADED)
            | (1 << CallbackWatch.RECVPTZPRESET)
            | (1 << CallbackWatch.RECVPTZPRESETIDR)
            | (1 << CallbackWatch.DEVICESTATUSLOADED);
    /** How long the connection stays open while the watch screen is in the background. */
    private static final long BACKGROUND_TIMEOUT_MS = 30 * 1000;
    /**
     * Guards creation of the engine, decoder and player, the background timer, and the
     * selected-camera swap. The other shared fields are volatile and are read without it.
     */
    private static final Object OLD_VERSION_LOCK = new Object();

    /** The older watch engine: made by setChannel or getWatchCore on first use. */
    public static WatchClass mWatchCore;
    /**
     * Told by onStatusLoaded and onDeviceStatusLoaded each time new status arrives.
     */
    public static final ConnectionTracker mConnectionTracker = new ConnectionTracker();

    /**
     * Shared between the engine thread, which puts frames in, and the screens. It is cleared
     * whenever the channel, camera or screen goes away.
     */
    private static final FrameQueue mFrameQueue = new FrameQueue();
    private static DecoderClass mDecoder;
    private static VideoPlayer mVideoPlayer;
    private static volatile ScreenLayout mScreenLayout;
    /** Channel of the current connection, -1 when there is none. */
    private static volatile int mChannel = -1;
    /** True from onWatchConnected until the channel is disconnected. */
    private static volatile boolean mWatchConnected = false;
    private static volatile int mCameraCount = 0;
    /**
     * The camera whose frames are shown, or -1 for none; it changes only through
     * setSelectedCamera.
     */
    private static volatile int mSelectedCamera = -1;
    /**
     * The latest value from each of the two status callbacks. When both exist, the device status
     * wins in every lookup below.
     */
    private static volatile NetStatusParameter mStatus;
    private static volatile NetDeviceStatusParameter mDeviceStatus;
    private static Dialog mDialog;
    private static Timer mBackgroundTimer;

    /** The application context (null before initialize). */
    public static Context getAppContext() {
        return ContextUtil.getContext();
    }

    public static WatchClass getWatchCore() {
        startWatchCore();
        return mWatchCore;
    }

    /**
     * Creates the engine and registers WATCH_CALLBACKS only once; the lock keeps two threads from
     * creating two engines.
     */
    private static void startWatchCore() {
        synchronized (OLD_VERSION_LOCK) {
            if (mWatchCore == null) {
                mWatchCore = new WatchClass();
                mWatchCore.registerCallback(WATCH_CALLBACKS);
            }
        }
    }

    public static int getChannel() {
        return mChannel;
    }

    /** -1 (before each connection attempt) also forgets the previous site's cameras and status. */
    public static void setChannel(int channel) {
        // Makes sure the engine exists before a connection attempt uses the channel.
        startWatchCore();
        // A negative channel resets the connected flag, the camera count, both status objects and
        // the queued frames before the channel is stored. The selected camera is kept.
        if (channel < 0) {
            mWatchConnected = false;
            mCameraCount = 0;
            mStatus = null;
            mDeviceStatus = null;
            mFrameQueue.clear();
        }
        mChannel = channel;
    }

    public static boolean canUseGL() {
        return DeviceUtil.supportsOpenGlEs2();
    }

    public static FrameQueue getFrameQueue() {
        return mFrameQueue;
    }

    public static ScreenLayout getScreenLayout() {
        return mScreenLayout;
    }

    /** null (the watch screen is gone) also stops the video player. */
    public static void setScreenLayout(ScreenLayout screenLayout) {
        mScreenLayout = screenLayout;
        if (screenLayout == null) {
            // Stops the player only if one was already created; this call never creates one.
            synchronized (OLD_VERSION_LOCK) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.stop();
                }
            }
            mFrameQueue.clear();
        }
    }

    /** Only frames of the selected camera are shown. */
    public static boolean isValidCamera(int camera) {
        // Example: with camera 2 selected, frames of camera 2 pass and all others are rejected;
        // with -1 selected, no camera passes.
        return camera >= 0 && camera == mSelectedCamera;
    }

    public static DecoderClass getDecoder() {
        synchronized (OLD_VERSION_LOCK) {
            if (mDecoder == null) {
                mDecoder = new DecoderClass();
            }
            return mDecoder;
        }
    }

    public static VideoPlayer getVideoPlayer() {
        synchronized (OLD_VERSION_LOCK) {
            if (mVideoPlayer == null) {
                mVideoPlayer = new VideoPlayer();
            }
            return mVideoPlayer;
        }
    }

    /**
     * Selects the one camera to watch (-1: none) and asks the site to send only that camera.
     * Returns false when there is no connection or the engine refuses the camera list.
     */
    public static boolean setSelectedCamera(int camera) {
        boolean changed;
        synchronized (OLD_VERSION_LOCK) {
            // The compare and the store happen together under the lock, so two callers cannot both
            // miss a change.
            changed = camera != mSelectedCamera;
            mSelectedCamera = camera;
        }
        // Old frames are dropped and the player is reset only on a real change; the camera list
        // below is sent either way.
        if (changed) {
            mFrameQueue.clear();
            // Read once into a local, because mVideoPlayer is assigned under the lock and may
            // still be null.
            VideoPlayer player = mVideoPlayer;
            if (player != null) {
                player.shouldReset();
            }
        }

        int channel = mChannel;
        WatchClass watchCore = mWatchCore;
        if (channel < 0 || watchCore == null) {
            return false;
        }
        int count = mCameraCount;
        // One flag per known camera, all false by default. For example, count 4 and camera 2 give
        // false, false, true, false; camera -1, or one at or past the count, sends all false.
        boolean[] useCamera = new boolean[count];
        if (camera >= 0 && camera < count) {
            useCamera[camera] = true;
        }
        return watchCore.setCameraList(channel, useCamera, count);
    }

    public static int getSelectedCamera() {
        return mSelectedCamera;
    }

    /**
     * Started while the watch screen is in the background: when it runs out, the connection is
     * closed and the channel cleared, so the watch screen leaves when it comes back.
     */
    public static void startBackgroundTimer() {
        synchronized (OLD_VERSION_LOCK) {
            if (mBackgroundTimer != null) {
                mBackgroundTimer.cancel();
            }
            // A new daemon timer for each start, because a cancelled Timer cannot schedule again;
            // starting again replaces any pending disconnect.
            mBackgroundTimer = new Timer("MainApp background", true);
            mBackgroundTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int channel = mChannel;
                    // Does nothing when the channel is already cleared, for example by
                    // onWatchDisconnected or setChannel(-1).
                    if (channel >= 0) {
                        // The flag is set and mChannel cleared before disconnect, so
                        // onWatchDisconnected finds mChannel already -1.
                        AppBaseActivity.setDisconnectedByMe(true);
                        mChannel = -1;
                        getWatchCore().disconnect(channel);
                    }
                }
            }, BACKGROUND_TIMEOUT_MS);
        }
    }

    public static void cancelBackgroundTimer() {
        synchronized (OLD_VERSION_LOCK) {
            // Does nothing when no timer is pending; otherwise the pending disconnect is dropped.
            if (mBackgroundTimer != null) {
                mBackgroundTimer.cancel();
                mBackgroundTimer = null;
            }
        }
    }

    public static int getCountOfCamera() {
        return mCameraCount;
    }

    /** Titles of all cameras; a camera without a reported title gets CAM and its number. */
    public static CharSequence[] getCameraTitles() {
        int count = mCameraCount;
        CharSequence[] titles = new CharSequence[count];
        // Example: count 3 where only camera 0 has a reported title gives that title, then CAM 2
        // and CAM 3, numbered from 1.
        for (int camera = 0; camera < count; camera++) {
            try {
                titles[camera] = getCameraTitle(camera);
            } catch (NullPointerException e) {
                titles[camera] = StringManager.getString(R.string.CAM) + " " + (camera + 1);
            }
        }
        return titles;
    }

    /**
     * The camera's title as the site reported it, decoded in the current code page. Throws
     * NullPointerException when the site has reported no title for it (callers show CAM instead).
     */
    public static String getCameraTitle(int camera) {
        byte[][] titles = null;
        NetDeviceStatusParameter deviceStatus = mDeviceStatus;
        NetStatusParameter status = mStatus;
        // The device status list is used whenever device status exists, even if it lacks this
        // camera. The older status list is used only when no device status arrived.
        if (deviceStatus != null) {
            titles = deviceStatus._szCameraDescription;
        } else if (status != null) {
            titles = status._szCameraDesc;
        }
        // Any missing piece, including a negative or too large index, becomes the
        // NullPointerException that getCameraTitles turns into a default title.
        if (titles == null || camera < 0 || camera >= titles.length || titles[camera] == null) {
            throw new NullPointerException("no title for camera " + camera);
        }
        return StringManager.getString(titles[camera]);
    }

    public static void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    public static void hideDialog() {
        // The field is cleared before dismiss, so a second call finds null and dismisses nothing.
        Dialog dialog = mDialog;
        mDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The covert level the site reported for the camera; 0 when unknown. */
    public static int getCovertLevel(int camera) {
        NetDeviceStatusParameter deviceStatus = mDeviceStatus;
        NetStatusParameter status = mStatus;
        if (deviceStatus != null) {
            // When a status object exists but has no value for the camera, NORMAL is returned; 0
            // is returned only when no status arrived at all.
            return statusValue(deviceStatus._cameraCovertLevel, camera, NetDeviceStatusParameter.CovertLevel.NORMAL);
        } else if (status != null) {
            return statusValue(status._covertLevel, camera, NetStatusParameter.CovertLevel.NORMAL);
        }
        return 0;
    }

    /** True when the site reported the camera as active; false when unknown. */
    public static boolean isActiveCamera(int camera) {
        NetDeviceStatusParameter deviceStatus = mDeviceStatus;
        NetStatusParameter status = mStatus;
        if (deviceStatus != null) {
            return statusValue(deviceStatus._cameraStatus, camera, NetDeviceStatusParameter.CommonStatus.UNKNOWN)
                    == NetDeviceStatusParameter.CommonStatus.ACTIVE;
        } else if (status != null) {
            return statusValue(status._camStatus, camera, NetStatusParameter.CameraStatus.INACTIVE)
                    == NetStatusParameter.CameraStatus.ACTIVE;
        }
        return false;
    }

    /**
     * Returns the caller's default for a missing array or an index outside it. Otherwise it
     * returns the raw byte, so stored values read as -128 to 127.
     */
    private static int statusValue(byte[] values, int camera, int unknown) {
        if (values == null || camera < 0 || camera >= values.length) {
            return unknown;
        }
        return values[camera];
    }

    // CallbackWatch: called on the engine's thread

    public static void onWatchConnected(int channel, int cameraCount, int audioCount, int alarmOutCount) {
        // Only the count and the flag change here; the channel stays what setChannel stored.
        mCameraCount = cameraCount;
        mWatchConnected = true;
        AppBaseActivity.onWatchConnected();
    }

    public static void onWatchDisconnected(int channel, int reason) {
        // Captured before clearing, so the screens learn whether the drop ended a live connection
        // or a failed attempt.
        boolean afterConnection = mWatchConnected;
        mWatchConnected = false;
        // A disconnect for another channel leaves the current one in place.
        if (channel == mChannel) {
            mChannel = -1;
        }
        mFrameQueue.clear();
        AppBaseActivity.onWatchDisconnected(channel, reason, afterConnection);
    }

    public static void putLoadedFrame(FrameInfoParameter frame) {
        mFrameQueue.put(frame);
    }

    public static void onStatusLoaded(NetStatusParameter status) {
        mStatus = status;
        // A status reporting zero cameras keeps the count from onWatchConnected.
        if (status._cameraCount > 0) {
            mCameraCount = (int) status._cameraCount;
        }
        mConnectionTracker.statusChanged();
    }

    public static void onDeviceStatusLoaded(NetDeviceStatusParameter deviceStatus) {
        mDeviceStatus = deviceStatus;
        mConnectionTracker.deviceStatusChanged();
    }

    /** The older screens have no PTZ, so a preset notice goes no further. */
    public static void onRecvPtzPreset(int channel, int camera) {
    }

    public static void onRecvPtzPresetIDR(int channel, int camera) {
    }
}
