package com.zennenor.android.rasmobile;

import android.app.ActivityManager;
import android.app.Application;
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
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.redx.NsokManager;
import com.zennenor.android.rasmobile.util.CodePageHelper;
import com.zennenor.android.rasmobile.util.ContextUtil;
import com.zennenor.android.rasmobile.util.DateFormatter;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.ResourceUtil;
import com.zennenor.android.rasmobile.util.StringResources;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.widgetx.MainWidgetProvider;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide setup: helper utilities, home and login routing by OEM, push, and the RCore engine.
 * Runs from onCreate.
 */
public class MainApp extends Application {

    private final static String TAG = MainApp.class.getSimpleName();

    private static long totalMemoryMb;
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Synchronized so concurrent callers run the steps one at a time. AppInfo must be initialized
     * before getOemId() is used below. The helpers re-run on every call, but initCore only takes
     * effect once.
     */
    public static synchronized void initialize(Context context) {
        try {
            // Loads and statically initializes AsyncTask on the calling thread before anything
            // else touches it.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        DeviceUtil.setContext(context);
        ContextUtil.init(context);
        StringResources.init(context);
        ResourceUtil.init(context);
        DateFormatter.init(context);
        AppInfo.initialize(context);

        // Depends on readTotalMemory() having run first; otherwise totalMemoryMb is 0 and the flag
        // is false. The test is strictly greater, so a device reporting 3814 MB counts as large.
        if (totalMemoryMb > 3500L) {
            AppSession.getInstance().setLargeMemory(true);
        } else {
            AppSession.getInstance().setLargeMemory(false);
        }

        if (AppInfo.getOemId() == OemId.OEM_ID_NSOK) {
            Class<? extends BaseActivity> clzz = null;
            Class<? extends BaseActivity> clzz2 = null;
            try {
                // If either lookup fails, that variable stays null and null is what gets
                // registered below.
                clzz2 = (Class<? extends BaseActivity>) Class.forName("com.zennenor.android.rasmobile.activity.SiteListActivity");
                clzz = (Class<? extends BaseActivity>) Class.forName("com.zennenor.android.rasmobile.activity.NSOKLoginActivity");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            NsokManager.getInstance(); // class loading

            BaseActivity.setHomeActivity(clzz2);

            // The anonymous handler can only capture an effectively final local.
            final Class<? extends BaseActivity> finalClzz = clzz;
            BaseActivity.setLoginHandler(new BaseActivity.LoginHandler() {
                @Override
                public Class<? extends BaseActivity> getLoginActivity() {
                    return finalClzz;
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

        // Push data and push manager are initialized only when push is enabled. PushManager
        // receives the OEM id.
        if (AppFeatures.AppSettings.isPushEnabled()) {
            PushDataManager.getInstance().init(context);
            PushManager.getInstance().init(context, AppInfo.getOemId());
        }

        PageMetrics.initMetrics(context);

        Locale.getDefault();

        initCore(context);

        AppSession.getInstance().load(context);
    }

    public static boolean isInitialized() {
        return initialized.get();
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = null;

            // Notification channels exist only on API 26+
            if (AppInfo.getOemId() == OemId.OEM_ID_SCSKT) {
                // SCSKT builds get high importance; all others get the default.
                notificationChannel = new NotificationChannel("NOTICHANNEL", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            } else {
                notificationChannel = new NotificationChannel("NOTICHANNEL", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            }
            notificationChannel.setDescription("channel description");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * The initialized flag is set even when a step below throws. A failed setup is never retried,
     * and later calls return here immediately.
     */
    private static synchronized void initCore(Context context) {
        if(initialized.get())
            return;

        Locale.getDefault();

        try {
            // The same language value is passed as both arguments.
            CodePage codePage = CodePageHelper.codePageFor(CodePageHelper.getLanguage2(), CodePageHelper.getLanguage2());
            RCore.getInstance().setCodePage(codePage);

            String deviceId = SecureStore.getDeviceId(context);
            // An empty or null id is only logged. It is still handed to the core below.
            if (deviceId == null || deviceId.isEmpty()) {
                Log.e(TAG, "Invalid deviceId");
            } else {
                Log.i(TAG, "client device id : " +  deviceId);
            }

            RCore.getInstance().setDeviceId(deviceId);
            OemId oemId = AppInfo.getOemId();
            // OEM constants without an explicit RED id map to 1000.
            RCore.getInstance().setOemId(oemId.toREDOEMID());

            RCore.getInstance().setCoreSettings(AppSession.getInstance().getCoreSettings());

            if(AppFeatures.AppSettings.isCoreDebugEnabled()) {
                RCore.getInstance().setDebugMode(true);
            }
            else {
                RCore.getInstance().setDebugMode(false);
            }
            if (DeviceUtil.supportsOpenGlEs2Alt()) {
                Log.i(TAG, String.format(Locale.getDefault(), "supports OpenGL ES version larger than 2.0"));
                // The GL ES path also sets workers and a 20 MiB buffer (20 * 1024 * 1024 =
                // 20,971,520 bytes). Render mode 1 leaves those at the core's own values.
                RCore.getInstance().setRenderMode(2);
                RCore.getInstance().setRenderSize(new RSize(0, 0));
                RCore.getInstance().setWorkerCount(4);
                RCore.getInstance().setBufferSize(20 * 1024 * 1024);

            } else {
                RCore.getInstance().setRenderMode(1);
            }

            // Hardware decoding is only ever switched on here, never explicitly off.
            if (AppFeatures.AppSettings.isHardwareDecodingEnabled()) {
                RCore.getInstance().setHardwareDecoding(true);
            }

        } catch (Exception e) {
            // Any exception skips the remaining core settings.
            e.printStackTrace();
        }

        initialized.set(true);
    }

    private void readTotalMemory() {

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes to MiB, truncated: 4,000,000,000 / 1024 / 1024 = 3814.
        totalMemoryMb = memoryInfo.totalMem / 1024 / 1024;
        Log.d("IDISBLINK", "" + totalMemoryMb);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sent on every configuration change, not only rotation, and before the framework handler
        // runs.
        if (AppFeatures.AppSettings.isWidgetEnabled()) {
            MainWidgetProvider.sendEvent(new MainWidgetProvider.WidgetEvent(MainWidgetProvider.WidgetEvent.Type.ChangeOrientation, 0), MainApp.this);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must precede initialize() so the large-memory flag sees the real total.
        readTotalMemory();

        initialize(getBaseContext());

        // Runs after initialize() because the channel importance depends on AppInfo.getOemId(),
        // which needs the context set there.
        createNotificationChannel();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
