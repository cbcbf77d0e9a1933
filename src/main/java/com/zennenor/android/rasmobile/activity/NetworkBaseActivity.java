package com.zennenor.android.rasmobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.redx.RDisconnectInfo;
import com.revo.android.revomobile.R;

/**
 * Base of the screens that hold a session with a host (live watch, search). It opens and closes
 * the session through the screen's onConnect and closeSession, shows a progress dialog while
 * connecting, reports failures and disconnects in a dialog that offers a retry, and follows the
 * phone's network: the screen is told when the network goes away (onSessionClosed; the session
 * then drops) and when it comes back (onSessionLost), so it can connect again.
 */
public abstract class NetworkBaseActivity extends MessageBaseActivity {
    private static final String TAG = "NetworkBaseActivity";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private HostInfo host = null;
    private int session = 0;
    private boolean sessionOpen = false;
    private boolean sessionConnected = false;
    private boolean networkLost = false;
    private NetworkInfoProvider networkInfoProvider = null;
    private ProgressDialog progressDialog = null;
    private AlertDialog errorDialog = null;
    private BroadcastReceiver networkReceiver = null;

    /**
     * Network figures for the connecting dialog: bytes per second the phone receives in all, and
     * from this screen's host.
     */
    public interface NetworkInfoProvider {
        int getNetworkSpeed();

        int getSiteSpeed();
    }

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (progressDialog == null || !progressDialog.isShowing()) {
                return;
            }
            String text = getString(R.string.CONNECTING);
            if (networkInfoProvider != null) {
                text += " (" + networkInfoProvider.getSiteSpeed() / 1024 + " / "
                        + networkInfoProvider.getNetworkSpeed() / 1024 + " KB/s)";
            }
            progressDialog.setMessage(text);
            uiHandler.postDelayed(this, 1000);
        }
    };

    // ---- what the screen supplies

    /** Opens the session with the host; false when it could not be started. */
    public boolean onConnect(HostInfo host, int session) {
        return false;
    }

    /** Closes the session; false when it was not this screen's or nothing was open. */
    public boolean closeSession(int session) {
        return false;
    }

    /** The user asked to try the failed session again. */
    public void onRetryRequested(int session, int reason) {
        retryConnection();
    }

    /** The user gave up the failed session; the screen closes afterwards. */
    public void onSessionCanceled(int session, int reason) {
    }

    /** The network went away; the session drops with it. */
    public void onSessionClosed(int session) {
    }

    /** The network is back after the session was lost with it. */
    public void onSessionLost(int session) {
        retryConnection();
    }

    /** Called when the screen comes to the front. */
    protected void onRestored() {
    }

    /** Called when the screen leaves the front. */
    protected void onSuspended() {
    }

    // ---- session

    /**
     * Starts the session with the host: the progress dialog shows while onConnect runs and until
     * activateSession, a failure or disconnect.
     */
    public void connect(Context context, int session, HostInfo host) {
        this.host = host;
        this.session = session;
        sessionOpen = true;
        sessionConnected = false;
        networkLost = false;
        dismissError();
        showProgress();
        if (!onConnect(host, session)) {
            hideProgress();
        }
    }

    /** Ends the session: it is closed and no retry is offered any more. */
    public void disconnect(int session) {
        if (session != this.session) {
            return;
        }
        sessionOpen = false;
        sessionConnected = false;
        hideProgress();
        dismissError();
        closeSession(session);
    }

    /** The session is connected: the progress dialog goes. */
    public void activateSession(int session) {
        if (session != this.session) {
            return;
        }
        sessionConnected = true;
        hideProgress();
        dismissError();
    }

    /**
     * Closes the session and opens it again with the same host, unless it is connected. It may be
     * called on any thread; the work is done on the UI thread.
     */
    public void retryConnection() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sessionOpen || sessionConnected || host == null || isFinishing()) {
                    return;
                }
                closeSession(session);
                connect(NetworkBaseActivity.this, session, host);
            }
        });
    }

    /** Opening the session failed; the code, when not 0, is shown with the error. */
    public void onConnectFailed(int session, int code, RDisconnectInfo info) {
        showSessionError(session, code, info);
    }

    /** The session was lost or refused for the reason; the error is shown with a retry. */
    public void showConnectionError(int session, int reason, RDisconnectInfo info) {
        showSessionError(session, reason, info);
    }

    private void showSessionError(final int session, final int reason, RDisconnectInfo info) {
        hideProgress();
        sessionConnected = false;
        if (isFinishing() || !sessionOpen) {
            return;
        }
        dismissError();
        String message = getString(R.string.RS_CONNECTION_FAILED);
        if (info != null && info.toString().length() > 0) {
            message += "\n" + info;
        } else if (reason != 0) {
            message += " (" + reason + ")";
        }
        errorDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.CONNECTION_FAILED)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.RS_RETRY, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog = null;
                        onRetryRequested(session, reason);
                    }
                })
                .setNegativeButton(R.string.RS_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        errorDialog = null;
                        onSessionCanceled(session, reason);
                        disconnect(session);
                        finish();
                    }
                })
                .create();
        errorDialog.show();
    }

    private void dismissError() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    public void setNetworkInfoProvider(NetworkInfoProvider provider) {
        networkInfoProvider = provider;
    }

    // ---- dialogs and helpers for the screens

    protected void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });
        }
        progressDialog.setMessage(getString(R.string.CONNECTING));
        progressDialog.show();
        uiHandler.removeCallbacks(progressUpdater);
        uiHandler.postDelayed(progressUpdater, 1000);
    }

    public void hideProgress() {
        uiHandler.removeCallbacks(progressUpdater);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** A short notice to the user. */
    public void showNotice(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** A message box with an OK button. */
    public void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.RS_OK, listener)
                .show();
    }

    /**
     * True when the permission is granted. Otherwise it is requested (the answer comes to
     * onRequestPermissionsResult with the request code), and the denied dialog explains it when
     * the user turned it down before.
     */
    public boolean checkPermission(String permission, int requestCode, AlertDialog deniedDialog) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (deniedDialog != null && shouldShowRequestPermissionRationale(permission)) {
            deniedDialog.show();
        }
        requestPermissions(new String[] { permission }, requestCode);
        return false;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /** Rebuilds the options menu. */
    public void refreshActionBar() {
        invalidateOptionsMenu();
    }

    /** The current orientation, Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE. */
    public int getScreenMode() {
        return getResources().getConfiguration().orientation;
    }

    /** True when the screen's menus are closed to the user; no build restricts them. */
    public boolean isMenuRestricted() {
        return false;
    }

    // ---- network

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void onNetworkChanged() {
        if (!sessionOpen) {
            return;
        }
        if (!isNetworkAvailable()) {
            if (!networkLost) {
                networkLost = true;
                onSessionClosed(session);
            }
        } else if (networkLost) {
            networkLost = false;
            onSessionLost(session);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged();
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        onRestored();
    }

    @Override
    protected void onPause() {
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        onSuspended();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        uiHandler.removeCallbacks(progressUpdater);
        hideProgress();
        dismissError();
        super.onDestroy();
    }
}
