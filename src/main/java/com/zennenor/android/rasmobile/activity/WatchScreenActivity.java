/*
 * Shows the live video screen for the current channel. onCreate builds a ScreenLayout, shares it
 * through MainApp and picks a camera. onResume registers this activity as the connection tracker's
 * listener, restores the saved camera and starts the video player on a worker thread; onPause
 * removes the listeners, saves the camera and starts MainApp's background timer. A camera change
 * runs MainApp.setSelectedCamera on a background thread and, when that returns true, posts
 * mUpdateRunnable to the main-thread handler, which redraws the curtains and title and schedules
 * one more title refresh a second later. A message sent to mDisconnHandler shows a
 * connection-failed dialog whose OK button leaves the screen.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.ConnectionTracker;
import com.zennenor.android.rasmobile.DisconnectedReason;
import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.layout.ScreenLayout;
import com.zennenor.android.rasmobile.util.MetricUtil;
import com.zennenor.android.rasmobile.util.StringManager;
import com.revo.android.revomobile.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Watch screen activity
 */
public class WatchScreenActivity extends Activity implements DialogInterface.OnClickListener,
        ConnectionTracker.OnStatusChangeListener,
        ConnectionTracker.OnDeviceStatusChangeListener {

    private final static boolean DEBUG_LOG = false;
    private final static String TAG = "WatchScreenActivity";
    /**
     * Set in onResume to the resumed instance; mDisconnHandler builds its dialog on it and casts
     * it back to WatchScreenActivity, so it must hold an instance of this class before a
     * disconnect message arrives.
     */
    static Context  mContext;
    private static final String DISCONNECTED_REASON = "DISCONNECTED_REASON";
    //////////////////////////////////////////////////////////////////
    public static final int     SCREEN_LAYOUT_ID = 250;

    /**
     * Replaced by every onCreate and also handed to MainApp; onResume gives it the time bar view.
     */
    public static ScreenLayout  _screenLayout;

    public static boolean       _isPlayingSingleChannel = true;
    //////////////////////////////////////////////////////////////////

    private static int          mLastSelectedCamera = -1;

    /**
     * Option menu items id
     */
    private static final int    OPTION_MENU_ITEM_ID_CAMERA = 260;

    /**
     * Reads the reason code from the message's data bundle under DISCONNECTED_REASON;
     * DisconnectedReason.getString turns it into the dialog text.
     */
    public static final Handler    mDisconnHandler = new Handler() {
        public void handleMessage(Message msg) {

            int disconnReason = msg.getData().getInt(DISCONNECTED_REASON);

            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(R.string.CONNECTION_FAILED);
            alert.setMessage(DisconnectedReason.getString(disconnReason));
            alert.setPositiveButton(StringManager.getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    AppBaseActivity.setDisconnectedByMe(false);
                    WatchScreenActivity activity = (WatchScreenActivity) mContext;
                    activity.onBackPressed();
                }
            });
            alert.show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initiating activity
        boolean canUseCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // The custom title feature was requested above, before setContentView, as Android requires
        // for window features.
        _screenLayout = new ScreenLayout(this);
        _screenLayout.setId(SCREEN_LAYOUT_ID);

        MainApp.setScreenLayout(_screenLayout);
        setContentView(_screenLayout);

        // The title layout can only be installed after setContentView, and only when
        // requestWindowFeature returned true.
        if (canUseCustomTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_bar);
        }

        // After a first launch or an onDestroy this selects camera 0; otherwise it restores the
        // camera saved by the last onPause.
        if (mLastSelectedCamera < 0) {
            setSelectedCamera(0);
        } else {
            setSelectedCamera(mLastSelectedCamera);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so a later disconnect dialog is built on the visible instance.
        mContext = this;

        //Initiating UI

        //Time bar for recording mode
        TextView tv = findViewById(R.id.timeBar);
        // The time bar view may be missing from the layout, so it is only handed over when found.
        if (tv != null) {
            _screenLayout.setTimeBar(tv);
        }

        //Checking for delayed connection instance
        if (MainApp.getChannel() < 0) {
            // A negative channel means there is no connection to watch, so the screen is left; the
            // rest of onResume still runs.
            onBackPressed();
        } else {
            //Resuming activity
            MainApp.mConnectionTracker.setOnStatusChangeListener(this);
            MainApp.mConnectionTracker.setOnDeviceStatusChangeListener(this);

            // onPause set MainApp's selection to -1, so the saved index is put back here.
            MainApp.setSelectedCamera(mLastSelectedCamera);
            // The background timer that onPause started is cancelled while the screen is visible.
            MainApp.cancelBackgroundTimer();
        }
        // Get display related values
        int display_width = MetricUtil.getDisplayWidthPixel();
        int display_height = MetricUtil.getDisplayHeightPixel();

        // Portrait is taken to mean height greater than width; a square display counts as
        // landscape.
        boolean isPortrait = false;
        if (display_height > display_width) {
            isPortrait = true;
        }
        // Limit camera title length

        TextView tv_cameraTitle = findViewById(R.id.cameraTitle);
        // Portrait caps the title at half the width, landscape at two thirds; integer division
        // runs first, so a width of 1000 gives 1000/3 = 333, then 333 * 2 = 666.
        if(isPortrait) {
            tv_cameraTitle.setMaxWidth(display_width/2);
        } else {
            tv_cameraTitle.setMaxWidth(display_width / 3 * 2);
        }

        // Start player (in a separate thread; its executor ends once the start has run)
        ExecutorService executorThread = Executors.newSingleThreadExecutor();
        executorThread.execute(new Runnable() {
            @Override
            public void run() {
                MainApp.getVideoPlayer().start();

            }
        });
        // shutdown does not wait; onResume returns while the player may still be starting.
        executorThread.shutdown();
    }

    @Override
    protected void onPause() {
        //Pausing activity
        MainApp.mConnectionTracker.setOnStatusChangeListener(null);
        MainApp.mConnectionTracker.setOnDeviceStatusChangeListener(null);
        // Saves MainApp's current camera for the next resume, then -1 marks that nothing is
        // selected while paused.
        mLastSelectedCamera = MainApp.getSelectedCamera();
        MainApp.setSelectedCamera(-1);
        MainApp.startBackgroundTimer();

        super.onPause();
    }

    @Override
    protected void onStop() { super.onStop();
    }

    /**
     * Disconnects the channel if it is connected or still connecting, then clears the saved
     * camera, the shared layout and the timer.
     */
    public void onDestroy() {

        // Disconnect previous connection instance if the connection is exist
        if (MainApp.getWatchCore().isConnected(MainApp.getChannel())
                || MainApp.getWatchCore().isConnecting(MainApp.getChannel())) {
            MainApp.mWatchCore.disconnect(MainApp.getChannel());
        }

        // Clear the last selected camera
        mLastSelectedCamera = -1;
        // Clear the screen layout instance
        MainApp.setScreenLayout(null);

        // Cancel background timer, and clear out timer instance
        MainApp.cancelBackgroundTimer();
        super.onDestroy();
    }

    /**
     * Portrait turns fullscreen off and landscape turns it on; any other orientation leaves the
     * window flags as they are.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else  {
            int orientation = newConfig.orientation;
        }

        // Get display related values
        int display_width = MetricUtil.getDisplayWidthPixel();
        int display_height = MetricUtil.getDisplayHeightPixel();

        // Limit camera title length
        TextView tv = findViewById(R.id.cameraTitle);
        // Same title limits as onResume, but chosen by the reported orientation, so an undefined
        // orientation gets the two-thirds limit.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            tv.setMaxWidth(display_width/2);
        } else {
            tv.setMaxWidth(display_width/3*2);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    //Option Menu Methods
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single Camera item; onOptionsItemSelected matches it by OPTION_MENU_ITEM_ID_CAMERA.
        menu.add(Menu.NONE, OPTION_MENU_ITEM_ID_CAMERA, Menu.NONE, R.string.CAMERA)
            .setIcon(R.drawable.option_menu_item_camera);

        return true;
    }

    /**
     * Shows the camera list dialog when the camera menu item is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case OPTION_MENU_ITEM_ID_CAMERA: {
                final int camera_count = MainApp.getCountOfCamera();

                final CharSequence[] cameraTitles = MainApp.getCameraTitles();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.CAMERA_LIST));

                // The current camera is pre-checked in the list; with -1 no row is checked.
                final int current_camera = MainApp.getSelectedCamera();
                WatchScreenActivity activity = this;
                builder.setSingleChoiceItems(cameraTitles,
                        current_camera,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Picking a row shows its title in a toast. Only a different
                                // camera triggers setSelectedCamera; the dialog closes either way.
                                Toast.makeText(activity, cameraTitles[item], Toast.LENGTH_SHORT).show();
                                if (current_camera != item) {
                                    setSelectedCamera(item);
                                }

                                MainApp.hideDialog();
                            }
                        }
                );

                builder.setNegativeButton(getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }
                );

                AlertDialog dlg = builder.create();
                // Registered with MainApp so the row click can close it through
                // MainApp.hideDialog.
                MainApp.setDialog(dlg);
                dlg.show();
                handled = true;
            }
            break;
        }
        // Any other item id falls through to the superclass.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    //////////////////////////////////////////////////////////////////////////
    /**
     * Back key pressed from activity
     */
    @Override
    public void onBackPressed() {
        // Marks the disconnect as the user's own before the activity finishes.
        AppBaseActivity.setDisconnectedByMe(true);
        super.onBackPressed();
    }

    /**
     * Set current camera to selected
     * @param newCameraNumber Selected camera number
     */
    public void setSelectedCamera(final int newCameraNumber) {
        // MainApp.setSelectedCamera runs off the main thread at maximum priority; the UI is
        // touched only through mUpdateHandler, which runs its runnables on the main thread.
        Thread thread = new Thread() {
            final int camNumber = newCameraNumber;
            public void run() {
                // Only a true result triggers a redraw; on false the screen and title stay as they
                // are.
                if (MainApp.setSelectedCamera(camNumber)) {
                    mUpdateHandler.post(mUpdateRunnable);
                }
            }
          };

          thread.setPriority(Thread.MAX_PRIORITY);
          thread.start();
    }

    /**
     * Correct camera title
     * Refreshes the camera title once more after a delay.
     */
    private void correctCameraTitle() {
        // The thread only posts; mCorrectRunnable runs on the handler's thread 1000 ms later.
        Thread thread = new Thread() {
            public void run() {
                mUpdateHandler.postDelayed(mCorrectRunnable, 1000);
            }
        };
        thread.start();
    }

    // Responsible for displaying black view on selected camera in
    // case of failure reported on camera
    final Handler  mUpdateHandler = new Handler();

    /**
     * Curtains are updated first, then the title, which also schedules the delayed title
     * correction.
     */
    final Runnable mUpdateRunnable = new Runnable() {
        public void run() {
           updateScreen();
           updateTitle();
        }
    };

    /**
     * Update screen with the selected camera when camera changes.
     */
    private void updateScreen() {
        // A negative selection falls back to camera 0, and MainApp is set to it as well.
        int cam = MainApp.getSelectedCamera();
        if (cam < 0) {
            cam = 0;
            MainApp.setSelectedCamera(cam);
        }

        boolean useCurtain = false;

        // The curtain is pulled down when the camera's covert level is above zero or the camera is
        // not active; otherwise it is pulled up.
        if (MainApp.getCovertLevel(cam) > 0) {
            useCurtain = true;
        }

        if (!MainApp.isActiveCamera(cam)) {
            useCurtain |= true;
        }

        // Found by the id that onCreate gave the layout.
        ScreenLayout screenLayout = findViewById(SCREEN_LAYOUT_ID);
        if (useCurtain) {
            screenLayout.pullDownCurtains();
        } else {
            screenLayout.pullUpCurtains();
        }
    }

    private void updateTitle() {
        String camera_title;
        // A NullPointerException from the title lookup falls back to the generic CAM text; the
        // finally block schedules the delayed correction in both cases.
        try {
            camera_title = MainApp.getCameraTitle(MainApp.getSelectedCamera());
        } catch (NullPointerException e) {
            camera_title = StringManager.getString(R.string.CAM);
        } finally {
            correctCameraTitle();
        }
        setTitle(camera_title);
    }

    // Update camera title
    final Runnable mCorrectRunnable = new Runnable() {
        // Repeats the title lookup but schedules nothing more, so each update yields exactly one
        // correction.
        public void run() {
            String camera_title;
            try {
                camera_title = MainApp.getCameraTitle(MainApp.getSelectedCamera());
            } catch (NullPointerException e) {
                camera_title = StringManager.getString(R.string.CAM);
            } finally {
            }
            setTitle(camera_title);
        }
    };

    /* (non-Javadoc)
     * @see android.app.Activity#setTitle(java.lang.CharSequence)
     */
    @Override
    public void setTitle(CharSequence title) {
        // Writes to the cameraTitle text view instead of the window title, so every setTitle call
        // lands there.
        TextView tv = findViewById(R.id.cameraTitle);
        tv.setText(title);
    }
    /* (non-Javadoc)
     * @see com.zennenor.android.rasmobile.ConnectionTracker.OnStatusChangeListener#onStatusChange()
     */
    @Override
    public void onStatusChange() {
        //When connection status changed, refresh the screen
        //Just setting current camera
        setSelectedCamera(MainApp.getSelectedCamera());
    }

    /**
     * Like onStatusChange, this re-selects the current camera; the screen is redrawn only if
     * MainApp reports the selection as set.
     */
    @Override
    public void onDeviceStatusChange() {
        //When connection status changed, refresh the screen
        //Just setting current camera
        setSelectedCamera(MainApp.getSelectedCamera());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
