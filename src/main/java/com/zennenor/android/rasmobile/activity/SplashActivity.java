/*
 * Shows a launch screen built in code, asks for each missing required runtime permission one at a
 * time, then opens the main activity with a start type taken from the launching intent. onCreate
 * sets the shared static config and instance, then queues a check step and a dialog step. The
 * check step fills pendingPermissions, and the dialog step takes its head on each pass. A pass
 * stops whenever a system request is pending, and onRequestPermissionsResult starts the next one.
 * Once the queue is empty, startMainRunnable sorts the intent and a worker thread waits out the
 * splash time before starting the main activity and finishing.
 */
package com.zennenor.android.rasmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.data.LaunchRequest;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.util.IntentUriHelper;
import com.zennenor.android.rasmobile.activity.style.TextStyles;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.revo.android.revomobile.R;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";
    /**
     * Set in onCreate before buildLayout and before any runnable runs; the worker thread in
     * startMainRunnable also reads it, so it must be assigned first.
     */
    protected static AppFeatures.SplashConfig splashConfig;
    /**
     * Used as the Context for the main-activity Intent built on the worker thread, where
     * SplashActivity.this is not used.
     */
    protected static SplashActivity instance;
    /**
     * Queue of required, ungranted permissions in enum order; it is filled once by
     * checkPermissionsRunnable and drained from index 0 by showPermissionDialogRunnable, both on
     * the UI thread.
     */
    private List<PermissionType> pendingPermissions = new ArrayList<PermissionType>();
    private Runnable checkPermissionsRunnable = new Runnable() {
        public void run() {
            // Walks the enum in declaration order, so RECORD_AUDIO is asked before
            // WRITE_EXTERNAL_STORAGE; USE_CALLING is not required and is never queued.
            for (PermissionType permissionType : PermissionType.values()) {
                if (permissionType.isRequired() && ContextCompat.checkSelfPermission(SplashActivity.this, permissionType.permission()) != PackageManager.PERMISSION_GRANTED) {
                    pendingPermissions.add(permissionType);
                }
            }
        }
    };
    private Runnable showPermissionDialogRunnable = new Runnable() {
        public void run() {
            if (!pendingPermissions.isEmpty()) {
                final PermissionType permissionType = pendingPermissions.get(0);
                if (permissionType == null) {
                    return;  // 사라지면 permissionType 블럭에서 permission, requestCode 를 가져오지 못함.
                }

                // Removed before requesting, so the rerun from onRequestPermissionsResult moves on
                // to the next entry; each permission is asked at most once per launch, granted or
                // not.
                pendingPermissions.remove(0);

                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
                builder.setMessage(permissionType.stringId());
                // A null listener just closes the dialog, and that dismissal fires the listener
                // that checkAndRequestPermission attaches, which then makes the system request.
                builder.setPositiveButton(R.string.RS_OK, null);

                // False means a dialog or system request is now pending; the chain resumes only
                // from onRequestPermissionsResult, so this pass must stop here.
                if (!checkAndRequestPermission(permissionType.permission(), permissionType.requestCode(), builder.create())) {
                    return;
                }

                // 이미 허용된 권한이면 다음 권한을 확인
                runOnUiThread(showPermissionDialogRunnable);
            } else {
                // All queued permissions have been handled, whatever the user chose, so launching
                // proceeds.
                runOnUiThread(startMainRunnable);
            }
        }
    };
    private Runnable startMainRunnable = new Runnable() {
        public void run() {
            final Intent intent = getIntent();
            // The start-type test below calls length() on this result, so it is expected to be a
            // string, possibly empty, never null.
            final String exportSetupPath = IntentUriHelper.importIntentFile(SplashActivity.this, intent);
            final boolean isG2ClientIntent = IntentUriHelper.isG2ClientIntent(intent);
            final LaunchRequest g2ClientSiteInfo = isG2ClientIntent ? IntentUriHelper.parseLaunchIntent(intent) : null;
            final boolean isSiteIntent = (!isG2ClientIntent && IntentUriHelper.isSiteIntent(intent));
            // Clears the URI on the activity's own intent, which is the same object as intent,
            // after the helpers have read it; extras are kept for the default case below.
            getIntent().setData(null);

            final Bundle extras = intent.getExtras();
            // 1: 설정 내보내기 경로, 3: G2 클라이언트, 2: 사이트, 0: 일반 시작
            final int startType = (exportSetupPath.length() > 0 && !isSiteIntent && !isG2ClientIntent) ? 1 : isG2ClientIntent ? 3 : isSiteIntent && !isG2ClientIntent ? 2 : 0;

            // Runs the wait off the UI thread so the splash keeps drawing while it sleeps.
            new Thread() {
                public void run() {
                    try {
                        if (splashConfig.showSplash) {
                            // 최소 3초 동안 스플래시 화면 유지
                            int elapsed = 0;
                            // isReady always returns true, so this runs 30 passes of 100 ms;
                            // elapsed counts sleeps, not wall-clock time.
                            while (elapsed < 3000 || !SplashActivity.isReady()) {
                                Thread.yield();
                                Thread.sleep(100);
                                elapsed += 100;
                            }
                        }
                    }
                    catch (Exception ignored) {
                    }
                    finally {
                        // In finally so the main activity still starts if the sleep is interrupted
                        // or the config read throws.
                        final Intent intent = new Intent(instance, BaseActivity.getMainActivityClass());
                        intent.setAction(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // Set for every case; case 2 may later replace it with 0 when applying the
                        // site fails.
                        intent.putExtra("START_TYPE", startType);

                        switch (startType) {
                            case 1:
                                intent.putExtra("EXPORT_SETUP_PATH", exportSetupPath);
                                break;

                            case 3:
                                intent.putExtra("g2ClientSiteInfo", g2ClientSiteInfo);

                                intent.putExtra("START_TYPE", 3);
                                break;

                            case 2:
                                // A REGISTER request skips apply and falls through to the common
                                // launch below with START_TYPE still 2.
                                if (TemporalSiteInfo.getInstance().getRequestType() != TemporalSiteInfo.RequestType.REGISTER) {
                                    // apply runs in the background; the launch waits for its
                                    // result, and on failure the main activity is told this is a
                                    // normal start (0).
                                    new AsyncTask<String, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(String... params) {
                                            return TemporalSiteInfo.getInstance().apply();
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean success) {
                                            super.onPostExecute(success);
                                            if (!success) {
                                                intent.putExtra("START_TYPE", 0);
                                            }

                                            startActivity(intent);
                                            finish();
                                        }
                                    }.execute();

                                    // The AsyncTask now owns the launch, so returning here keeps
                                    // the shared startActivity below from starting a second
                                    // activity.
                                    return;
                                }
                                break;

                            default:
                                // Only start type 0 reaches here, and only it forwards the
                                // launching intent's extras; cases 1 to 3 pass just the keys set
                                // above.
                                if (extras != null) {
                                    intent.putExtras(extras);
                                }

                                break;
                        }

                        startActivity(intent);
                        finish();
                    }
                }
            }.start();
        }
    };

    /**
     * Always true, so the splash wait is exactly its fixed minimum.
     */
    private static boolean isReady() {
        return (true);
    }

    /**
     * Builds the whole splash view in code from splashConfig, which must already be set. With
     * splash off the root is only a transparent full-screen layout; otherwise the
     * background-splash feature or the OEM id picks which images and text are added.
     */
    private RelativeLayout buildLayout() {
        final RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        final RelativeLayout contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(contentLayoutParams);

        if (splashConfig.showSplash) {
            contentLayout.setBackgroundColor(splashConfig.backgroundColor);

            if (AppFeatures.DisplayFeatures.usesBackgroundSplash()) {
                // 우측 배경이미지 삽입
                final ImageView backgroundImageView = new ImageView(this);
                backgroundImageView.setImageResource(R.drawable.nsok_splash_back);

                RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                backgroundLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                backgroundImageView.setLayoutParams(backgroundLayoutParams);

                contentLayout.addView(backgroundImageView);

                // 중앙에 로고 이미지 삽입
                final ImageView logoImageView = new ImageView(this);
                logoImageView.setImageResource(R.drawable.nsok_splash_logo);
                RelativeLayout.LayoutParams logoImageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                logoImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                logoImageView.setLayoutParams(logoImageLayoutParams);

                contentLayout.addView(logoImageView);
            } else {
                if (AppInfo.getOemId() == OemId.OEM_ID_SCSKT) {
                    // 스플래시 에 logo 삽입
                    final ImageView logoImageView = new ImageView(this);
                    logoImageView.setImageResource(R.drawable.kt_lgu_logo);

                    RelativeLayout.LayoutParams logoImageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    logoImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    FrameLayout frameLayout = new FrameLayout(this);
                    FrameLayout.LayoutParams imageFrameParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // The centered frame is 16 dp taller than the logo, so the logo sits 8 dp
                    // above the screen center.
                    frameLayout.setPadding(0, 0, 0, ScreenUtil.dpToPx(16.0f));
                    frameLayout.setLayoutParams(imageFrameParam);
                    frameLayout.addView(logoImageView);

                    contentLayout.addView(frameLayout, logoImageLayoutParams);

                    final ImageView textImageView = new ImageView(this);
                    textImageView.setImageResource(R.drawable.kt_text);
                    RelativeLayout.LayoutParams textImageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    textImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    // 하단 중앙에 텍스트 이미지 삽입
                    textImageView.setLayoutParams(textImageLayoutParams);

                    contentLayout.addView(textImageView);
                } else if (AppInfo.getOemId() == OemId.OEM_ID_JSS) {
                    final ImageView bgImageView = new ImageView(this);
                    bgImageView.setImageResource(splashConfig.imageResId);

                    RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    contentLayout.addView(bgImageView, imageLayoutParams);
                } else if (AppInfo.getOemId() != OemId.OEM_ID_IRAS_KOREA) {
                    // Only a positive resource id draws a logo, sized by the config's width and
                    // height rather than wrap_content.
                    if (splashConfig.imageResId > 0) {
                        final ImageView logoImageView = new ImageView(this);
                        logoImageView.setImageResource(splashConfig.imageResId);

                        RelativeLayout.LayoutParams logoImageLayoutParams = new RelativeLayout.LayoutParams(splashConfig.imageWidth, splashConfig.imageHeight);
                        logoImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                        contentLayout.addView(logoImageView, logoImageLayoutParams);
                    }

                    if (splashConfig.showText) {
                        final TextView tvCopyright = new TextView(this);
                        tvCopyright.setText(splashConfig.text);
                        tvCopyright.setTextColor(splashConfig.textColor);
                        tvCopyright.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
                        tvCopyright.setBackgroundColor(Color.TRANSPARENT);

                        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
                        // 10 dp in pixels, truncated: density 2.0 gives 20 px, density 1.5 gives
                        // 15.
                        int bottomMargin = (int) (10 * metrics.density);

                        RelativeLayout.LayoutParams tvCopyrightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        tvCopyrightParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        tvCopyrightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        tvCopyrightParams.setMargins(0, 0, 0, bottomMargin);

                        contentLayout.addView(tvCopyright, tvCopyrightParams);
                    }
                } else {
                    // 스플래시 에 logo 삽입
                    final ImageView logoImageView = new ImageView(this);
                    logoImageView.setImageResource(R.drawable.splash_16_10);

                    RelativeLayout.LayoutParams logoImageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    logoImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                    FrameLayout frameLayout = new FrameLayout(this);
                    FrameLayout.LayoutParams imageFrameParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    frameLayout.setPadding(0, 0, 0, ScreenUtil.dpToPx(16.0f));
                    frameLayout.setLayoutParams(imageFrameParam);
                    frameLayout.addView(logoImageView);

                    contentLayout.addView(frameLayout, logoImageLayoutParams);

                    final ImageView textImageView = new ImageView(this);
                    textImageView.setImageResource(R.drawable.splash_text);

                    RelativeLayout.LayoutParams textImageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textImageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    textImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    // 하단 중앙에 텍스트 이미지 삽입
                    textImageView.setLayoutParams(textImageLayoutParams);

                    contentLayout.addView(textImageView);
                }
            }
        } else {
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // From API 28 the content is laid out as if the status bar were hidden, so the splash can
        // extend under it.
        if (DeviceUtil.SdkVersion.sdkInt >= Build.VERSION_CODES.P) {
            contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        return contentLayout;
    }

    /**
     * Ties each permission to its request code, its rationale message and whether it is queued at
     * startup; the codes 100 to 102 are distinct so onRequestPermissionsResult can tell its own
     * requests apart.
     */
    enum PermissionType {
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, 100, R.string.RS_ANDROID_PERMISSION_RECORD_AUDIO_MSG, true),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 101, R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG, true),
        USE_CALLING(Manifest.permission.CALL_PHONE, 102, R.string.RS_ANDROID_PERMISSION_CALL, false);

        private final String _permission;
        private final int _requestCode;
        private final int _stringId;
        private final boolean _required;

        PermissionType(String permission, int requestCode, int stringId, boolean required) {
            this._permission = permission;
            this._requestCode = requestCode;
            this._stringId = stringId;
            this._required = required;
        }

        public boolean isRequired() {
            return _required;
        }

        public String permission() {
            return _permission;
        }

        public int requestCode() {
            return _requestCode;
        }

        public int stringId() {
            return _stringId;
        }
    }

    /**
     * Order matters: singletons and static fields are set before the layout reads splashConfig,
     * and because onCreate runs on the UI thread, runOnUiThread runs both runnables at once, the
     * check first, so the queue is full before the dialog step reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SiteRepository.getInstance().init(this);
        BaseActivity.Session.init();

        instance = this;
        splashConfig = AppFeatures.SplashConfig.getInstance();
        this.setRequestedOrientation(splashConfig.orientation);
        this.setContentView(buildLayout());

        this.runOnUiThread(checkPermissionsRunnable);
        this.runOnUiThread(showPermissionDialogRunnable);
    }

    /**
     * Left empty, so the back key does nothing while the splash and the permission chain are
     * running.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns true only when the permission is already held. Otherwise it either shows the
     * rationale dialog, which requests the permission when closed, or starts a system request,
     * and returns false.
     */
    boolean checkAndRequestPermission(String permission, int requestCode, AlertDialog alertDialog) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "checkSelfPermission Permission granted");
            return true;
        }

        // True when the user has denied this permission before without blocking further requests,
        // so an explanation is shown first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Log.i(TAG, "ActivityCompat.shouldShowRequestPermissionRationale");
            // Closing the explanation requests the permission; its result continues the chain.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{ permission }, requestCode);
                }
            });
            alertDialog.show();
        } else {
            // No explanation is needed, or further requests were blocked, so the system is asked
            // directly; a blocked request still returns a result, which keeps the chain going.
            ActivityCompat.requestPermissions(this, new String[]{ permission }, requestCode);
            Log.i(TAG, "requestPermission");
        }

        return false;
    }

    /**
     * Only the result is logged; the chain continues whether the permission was granted or denied,
     * so a refusal never stops the app from reaching the main activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i(TAG, "onRequestPermissionsResult");
        if (requestCode == PermissionType.WRITE_EXTERNAL_STORAGE.requestCode() || requestCode == PermissionType.RECORD_AUDIO.requestCode() || requestCode == PermissionType.USE_CALLING.requestCode()) {
            // An empty result array, as when a request is cancelled, matches neither branch but
            // still continues the chain below.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult granted");
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.i(TAG, "onRequestPermissionsResult denied");
            }

            // Requests with other codes return without resuming, since they did not come from this
            // chain.
            this.runOnUiThread(showPermissionDialogRunnable);
        }
    }
}
