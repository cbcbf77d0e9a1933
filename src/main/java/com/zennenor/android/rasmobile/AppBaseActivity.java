/*
 * Shows the saved sites as a list, keeps the site list and settings as XML files in private app
 * storage, and starts connections to a chosen site. Creation loads both files or writes defaults;
 * pause, resume and state saving write them back. connectImpl shows a spinner and starts a
 * ProgressThread, which connects through the watch core and then polls until a cancel,
 * onWatchConnected or onWatchDisconnected sets its state. mProgressHandler then opens the watch
 * screen or reports the failure. Shared state is static so those callbacks and other screens can
 * reach it; mContext is set only in onResume.
 */
package com.zennenor.android.rasmobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.DeleteSiteActivity;
import com.zennenor.android.rasmobile.activity.SettingsActivity;
import com.zennenor.android.rasmobile.activity.SiteDetailActivity;
import com.zennenor.android.rasmobile.activity.SiteManagerActivity;
import com.zennenor.android.rasmobile.activity.WatchScreenActivity;
import com.zennenor.android.rasmobile.adapter.AppBaseListAdapter;
import com.zennenor.android.rasmobile.util.CodePageHelper;
import com.zennenor.android.rasmobile.util.MetricUtil;
import com.zennenor.android.rasmobile.util.NetworkMonitor;
import com.zennenor.android.rasmobile.util.StringManager;
import com.revo.android.revomobile.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements OnItemClickListener so that tapping a row starts a connection to that row's site, the
 * same as the Connect context menu item.
 */
public class AppBaseActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "AppBaseActivity";
    private static final boolean DEBUG_LOG = false;
    /**
     * Set to the current instance in onResume and read by mDisconnHandler and onWatchDisconnected
     * to build dialogs and reach system services; it stays null until the first onResume.
     */
    static Context mContext = null;
    
    /**
     * Static so the other screens can reach the one site list through getSiteList; it is replaced
     * in prepareSiteList on each onCreate.
     */
    static SiteList mSiteList = null;
    static Settings mSettings = null;
    /**
     * Built in onCreate over mSiteList and handed back to the list in onResume after other screens
     * have used the list.
     */
    static AppBaseListAdapter mListAdapter = null;
    
    // option menu items
    private static final int OPTION_MENU_ITEM_ID_NEW_SITE = 1000;
    private static final int OPTION_MENU_ITEM_ID_DELETE_SITE = 1010;
    private static final int OPTION_MENU_ITEM_ID_SETTINGS = 1020;
    
    // context menu items
    private static final int CONTEXT_MENU_ITEM_ID_CONNECT = 2000;
    private static final int CONTEXT_MENU_ITEM_ID_DETAILS = 2010;
    private static final int CONTEXT_MENU_ITEM_ID_EDIT = 2020;
    private static final int CONTEXT_MENU_ITEM_ID_DELETE = 2030;
    
    private static final int LISTVIEW_SITELIST_ID = 500;
    
    /**
     * Reason shown in the failure dialog; it is set before the thread's state moves to
     * STATE_DISCONNECTED so mProgressHandler reads the right value.
     */
    private static int mDisconnReason = 0;
    /**
     * True once the user has cancelled the spinner; while set, mProgressHandler shows no failure
     * dialog and onWatchDisconnected does not notify the watch screen.
     */
    private static boolean mDisconnectedByMe = false;
    /**
     * Set when the spinner is cancelled, so a connection that completes after the cancel is torn
     * down again in onWatchConnected.
     */
    private static boolean mImmediateDisconnect = false;
    /**
     * Row chosen through the context menu; -1 means no row, and it is reset to -1 after a delete.
     */
    public static int mSelectedItemIndex = -1;
    
    /**
     * Shows a failure dialog whose text comes from the DISCONNECTED_REASON int in the message
     * bundle; it builds the dialog on mContext, so onResume must have run first.
     */
    public static final Handler mDisconnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int disconnReason = msg.getData().getInt(DISCONNECTED_REASON);
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            
            alert.setTitle(R.string.CONNECTION_FAILED);
            alert.setMessage(DisconnectedReason.getString(disconnReason));
            alert.setPositiveButton(StringManager.getString(R.string.OK), new DialogInterface.OnClickListener() {   
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            
            alert.show();            
        }
    };
    
    public static final String DISCONNECTED_BY_ME = "DISCONNECTED_BY_ME";
    public static final String DISCONNECTED_REASON = "DISCONNECTED_REASON";
    /** Set on the delete and settings screens' intents: they then work on the older sites and settings. */
    public static final String OLDER_VERSION = "OLDER_VERSION";
    /**
     * Bundle key under which ProgressThread passes its final state to mProgressHandler.
     */
    private static final String THREAD_STATE = "THREAD_STATE";
    /**
     * Both are static so the static callbacks can dismiss the spinner and move the thread on; each
     * connectImpl call replaces them, so they belong to the latest attempt.
     */
    private static ProgressDialog mProgressDialog;
    private static ProgressThread mProgressThread;
    
    /**
     * Runs on the thread that built the activity and receives exactly one message per
     * ProgressThread run. On STATE_CONNECTED it opens the watch screen and leaves the spinner to
     * the delayed hide in onWatchConnected; on STATE_DISCONNECTED it dismisses the spinner and
     * reports the failure; any other state only dismisses the spinner.
     */
    final Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int thread_state = msg.getData().getInt(THREAD_STATE);
            if (thread_state == ProgressThread.STATE_CONNECTED) { // connected
                Intent myIntent = new Intent(AppBaseActivity.this, WatchScreenActivity.class);
                AppBaseActivity.this.startActivity(myIntent);
            } else if (thread_state == ProgressThread.STATE_DISCONNECTED) { // disconnected
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                
                // A user cancel already explains the stop, so no failure dialog is shown for it.
                if (mDisconnectedByMe == false) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(AppBaseActivity.this);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    
                    alert.setTitle(R.string.CONNECTION_FAILED);
                    alert.setMessage(DisconnectedReason.getString(mDisconnReason));
                    alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    
                    alert.show();
                }
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }
    };
    
    /**
     * One connection attempt: run starts the connect, then waits for another thread to set mState,
     * then reports that state to the handler given at construction.
     */
    private class ProgressThread extends Thread {
        Handler mHandler;
        /**
         * Volatile because the UI thread (cancel) and the watch callbacks write it while run polls
         * it.
         */
        volatile int mState;
        private SiteInfo mSiteInfo;
        static final int STATE_INITIAL = 0;
        static final int STATE_CONNECTING = 1;
        static final int STATE_CONNECTED = 2;
        static final int STATE_DISCONNECTED = 3;
        static final int STATE_DONE = 4;

        ProgressThread(Handler h) {
            mState = STATE_INITIAL;
            mHandler = h;
            mSiteInfo = new SiteInfo();
        }

        @Override
        public void run() {
            mState = STATE_CONNECTING;
            
            try {
                // The connect starts one second after the spinner appears; an interrupt only ends
                // this wait early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            if (mSiteInfo == null) {
                mDisconnReason = DisconnectedReason.UNKNOWN;
                mState = STATE_DISCONNECTED;
            } else {
                // Direct connection to the site's own address. A negative channel means failure
                // with reason UNKNOWN; otherwise the channel is stored in MainApp and mState stays
                // CONNECTING until a callback moves it.
                if (mSiteInfo.getUseDvrns() == false) {
                    int channel_value = MainApp.mWatchCore.connect(mSiteInfo.getSiteName(), 
                                            mSiteInfo.getAddress(), mSiteInfo.getUserId(), mSiteInfo.getPassword(), mSiteInfo.getPort(), CodePageHelper.currentCharsetName());
                    if (channel_value < 0) {
                      mDisconnReason = DisconnectedReason.UNKNOWN;
                      mState = STATE_DISCONNECTED;
                    } else {
                        MainApp.setChannel(channel_value);
                    }
                } else {
                    if (mSettings != null) {
                        // Connection through the DVRNS server from the settings, with the site
                        // address passed along. Unlike the direct path, a negative result is
                        // itself kept as the disconnect reason, so a return of -3 is shown as
                        // reason -3.
                        int channel_value = MainApp.mWatchCore.connectDvrns(mSiteInfo.getSiteName(), 
                                 mSettings.getDvrnsAddress(), mSiteInfo.getAddress(), mSiteInfo.getUserId(), mSiteInfo.getPassword(), mSettings.getDvrnsPort(), CodePageHelper.currentCharsetName());
                        if (channel_value < 0) {
                          mDisconnReason = channel_value;
                          mState = STATE_DISCONNECTED;
                        } else {
                            MainApp.setChannel(channel_value);
                        }
                    } else {
                        // Without settings there is no DVRNS server to use, so the attempt fails
                        // at once with reason UNKNOWN.
                        mDisconnReason = DisconnectedReason.UNKNOWN;
                        mState = STATE_DISCONNECTED;
                    }
                }
            }
            
            // wait until the connection result is reported
           while (mState == STATE_CONNECTING) {
               try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            
            // The state is sent before it is overwritten with STATE_DONE, so the handler sees
            // CONNECTED or DISCONNECTED and not DONE.
            Message msg = mHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt(THREAD_STATE, mState);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            mState = STATE_DONE;
        }
        
        /**
         * Must be called before start, because run reads the site's fields from mSiteInfo.
         */
        public void setSiteInfo(SiteInfo si) {
            mSiteInfo.set(si);
        }
        /**
         * Called from other threads to end the polling loop in run with the given state.
         */
        public void setState(int state) {
            mState = state;
        }
    }
    
    public static boolean isDisconnectedByMe() {
        return mDisconnectedByMe;
    }
    
    public static SiteList getSiteList() {
        return mSiteList;
    }
    
    public static Settings getSettings() {
        return mSettings;
    }
    
    
    public static int getSelectedItemIndex() {
        return mSelectedItemIndex;
    }
    
    public static void setDisconnectedByMe(boolean byMe) {
        mDisconnectedByMe = byMe;
    }
    
    public static void setSelectedItemIndex(int newSelectedItemIndex) {
        if (mSelectedItemIndex != newSelectedItemIndex) {
            mSelectedItemIndex = newSelectedItemIndex;
        }
    }
    
    /**
     * Looks for the site list file in the app's private files directory, the same place
     * openFileInput and openFileOutput use.
     */
    private boolean checkSiteListFile() {
        File fileCheck = getFileStreamPath(getString(R.string.SITELIST_XML_FILE));
        
        if (fileCheck != null && fileCheck.exists()) {
            return true;
        } else {
              return false;
        }
    }

    private boolean checkSettingsFile() {
        File fileCheck = getFileStreamPath(getString(R.string.SETTINGS_XML_FILE));
        
        if (fileCheck != null && fileCheck.exists()) {
            return true;
        } else {
              return false;
        }
    }   
    
    /**
     * Returns null when the file cannot be opened, after printing the stack trace; it is only
     * called after checkSiteListFile found the file.
     */
    private DataInputStream readSiteListFile() {
        FileInputStream fis;
        DataInputStream dis = null;
        try {
            fis = this.openFileInput(getString(R.string.SITELIST_XML_FILE));
            dis = new DataInputStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        return dis;
    }
    
    /**
     * Replaces the whole file with mSiteList's XML, encoded with the platform's default charset by
     * getBytes. Errors are printed and not rethrown, so a failed write leaves the caller unaware;
     * mSiteList must not be null here.
     */
    private void writeSiteListFile() {
        try (FileOutputStream fos = this.openFileOutput(getString(R.string.SITELIST_XML_FILE), Context.MODE_PRIVATE)) {
            String xmlString = mSiteList.toXML();
            fos.write(xmlString.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private DataInputStream readSettingsFile() {
        FileInputStream fis;
        DataInputStream dis = null;
        try {
              fis = this.openFileInput(getString(R.string.SETTINGS_XML_FILE));
              dis = new DataInputStream(fis);
        } catch (FileNotFoundException e) {
              e.printStackTrace();
        }
        
        return dis;
    }
    
    /**
     * Same as writeSiteListFile, for mSettings and the settings file.
     */
    private void writeSettingsFile() {
        try (FileOutputStream fos = this.openFileOutput(getString(R.string.SETTINGS_XML_FILE), Context.MODE_PRIVATE)) {
            String xmlString = mSettings.toXML();
            fos.write(xmlString.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both files are loaded before the adapter is built, because the adapter takes the
        // mSiteList that prepareSiteList creates.
        super.onCreate(savedInstanceState);
        
        prepareSiteList();
        prepareSettings();
        
        ListView listview = new ListView(this);
        
        // The list is built in code, so it gets this fixed id for onResume to find it with
        // findViewById.
        listview.setId(LISTVIEW_SITELIST_ID);
        
        listview.setItemsCanFocus(false);
        listview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        this.setContentView(listview);
        
        this.registerForContextMenu(listview);
        
        mListAdapter = new AppBaseListAdapter(this, mSiteList);
        listview.setAdapter(mListAdapter);
        listview.setOnItemClickListener(this);
        final ListView lv = listview;
        // Posted so it runs after layout, when the window frame and content top are known. The
        // status bar height is the top of the visible frame, and the title bar height is the
        // content top less that: a frame top of 25 and a content top of 75 give 50.
        listview.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                Window window = getWindow();
                lv.getWindowVisibleDisplayFrame(rect);
                int statusBarHeight = rect.top;
                int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                int titleBarHeight = contentViewTop - statusBarHeight;
                
                MetricUtil.setStatusBarHeightPixel(statusBarHeight);
                MetricUtil.setTitleBarHeightPixel(titleBarHeight);
            }
        });
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both files are written before the framework saves its own state.
        writeSiteListFile();
        writeSettingsFile();
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // write to file
        writeSiteListFile();
        writeSettingsFile();
        
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Set first, since dialogs raised from the static callbacks and mDisconnHandler are built
        // on this context.
        mContext = this;
        
        writeSiteListFile();
        writeSettingsFile();
        
        // reload contents
        if (mSiteList != null) {
            // When the list view cannot be found, onResume returns here and the empty-list hint
            // below is not shown.
            ListView lv = (ListView) this.findViewById(LISTVIEW_SITELIST_ID);
            if (lv == null) {
                return;
            }
            
            lv.setAdapter(mListAdapter);            
            // takes the list back from the delete screen's adapter, and reloads it
            mSiteList.setAdapter(mListAdapter);
        }
        
        // Only a hint: the options menu holds the New site item.
        if (mSiteList.size() == 0) {
            Toast.makeText(this, getString(R.string.PRESS_MENU_KEY_TO_ADD_A_SITE), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * The row position is used directly as the index into mSiteList.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        connectImpl(position);
    }
    
    private void connectImpl(int selectedItemIndex) {
        // connect to the selected site
        MainApp.setChannel(-1);
        
        boolean isWifiConnected = NetworkMonitor.isWifiConnected();
        boolean isMobileConnected = NetworkMonitor.isMobileConnected();
        boolean isWimaxConncted = NetworkMonitor.isWiMAXConnected();
        
        // Any one of Wi-Fi, mobile data or WiMAX is enough to try; with none, only an explanation
        // dialog is shown.
        if (isWifiConnected || isMobileConnected || isWimaxConncted) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                }
            });
            
            // A cancel records the stop as made by the user, ends the thread's wait with
            // STATE_DISCONNECTED, and disconnects only channel 0, the one value the range check
            // admits. With the channel still -1, nothing is disconnected here and
            // mImmediateDisconnect lets onWatchConnected drop a connection that arrives later.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    mDisconnReason = DisconnectedReason.UNKNOWN;
                    mDisconnectedByMe = true;
                    mImmediateDisconnect = true;
                    
                    mProgressThread.setState(ProgressThread.STATE_DISCONNECTED);
                    
                    if (MainApp.getChannel() >= 0 && MainApp.getChannel() < 1) {
                        if (MainApp.mWatchCore.isConnecting(MainApp.getChannel()) == true ||
                                MainApp.mWatchCore.isConnected(MainApp.getChannel()) == true) {
                            MainApp.mWatchCore.disconnect(MainApp.getChannel());
                        }
                    }
                }
            });
            
            // Both flags are cleared for each new attempt so a cancel from an earlier attempt does
            // not hide this one's failure dialog.
            mDisconnectedByMe = false;
            mImmediateDisconnect = false;
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getString(R.string.CONNECTING));
            mProgressThread = new ProgressThread(mProgressHandler);
            
            // The site is set before start, as run needs it; the spinner is shown before the
            // thread can report back.
            mProgressThread.setSiteInfo(mSiteList.get(selectedItemIndex));
            mProgressDialog.show();
            mProgressThread.start();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            
            alert.setTitle(R.string.NO_NETWORK_CONNECTION);
            // The explanation text is formatted with the app name and then the chosen site's name.
            String no_network_connection_explanation = String.format(getString(R.string.NO_NETWORK_CONNECTION_EXPLANATION), AppInfo.getAppName(), mSiteList.get(selectedItemIndex).getSiteName());
            alert.setMessage(no_network_connection_explanation);
            alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            
            alert.show();
        }
    }
    
    /**
     * Clearing the field makes the later dismiss checks in mProgressHandler skip a spinner that is
     * already gone.
     */
    private static void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Called when the watch core reports a completed connection. If the user had already
     * cancelled, the connection is dropped and the thread ends as disconnected, so
     * mProgressHandler closes the spinner without opening the watch screen or showing a dialog.
     */
    public static void onWatchConnected() {
          if (mImmediateDisconnect) {
              mDisconnectedByMe = true;
              mDisconnReason = DisconnectedReason.UNKNOWN;
              mProgressThread.setState(ProgressThread.STATE_DISCONNECTED);
              MainApp.mWatchCore.disconnect(MainApp.getChannel());
          } else {
              // The thread state moves to CONNECTED at once, so the watch screen opens. The
              // spinner is hidden 500 ms later from a fresh single-thread executor, which ends
              // once that has run.
              ExecutorService executorThread = Executors.newSingleThreadExecutor();
            
              Runnable r = new Runnable() {
                   public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    
                    hideProgressDialog();
                }
            };        
            executorThread.execute(r);
            executorThread.shutdown();
            mProgressThread.setState(ProgressThread.STATE_CONNECTED);
          }
    }
    
    /**
     * Two cases. After an established connection that the user did not end, only a watch screen on
     * top is told, through its own handler and the reason. Otherwise, a failure during connecting
     * or any user-made stop, the spinner is hidden, the reason kept and the thread's wait ended,
     * so mProgressHandler shows the dialog unless mDisconnectedByMe is set.
     */
    public static void onWatchDisconnected(int channel, final int disconnReason, boolean afterConnection) {
            if (afterConnection == true && !mDisconnectedByMe)
            {
                // mContext must already be set by onResume for this lookup.
                ActivityManager mAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> info = mAM.getRunningTasks(1); 
                ActivityManager.RunningTaskInfo runningTaskInfo = info.iterator().next();
                
                // The top activity of the first running task is compared by its fully qualified
                // class name; when another screen is on top, this disconnect is not reported.
                boolean isTargetOnTop = runningTaskInfo.topActivity.getClassName().equals("com.zennenor.android.rasmobile.activity.WatchScreenActivity");
                if (isTargetOnTop)
                {
                    // notify the watch screen from a separate thread
                    Thread thread = new Thread() {
                        public void run() {
                            Message msg = WatchScreenActivity.mDisconnHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putInt(DISCONNECTED_REASON, disconnReason);
                            msg.setData(bundle);
                            WatchScreenActivity.mDisconnHandler.sendMessage(msg);
                        }
                    };
                    
                    thread.start();
                }
            } else {
                hideProgressDialog();
                mDisconnReason = disconnReason;
        
                mProgressThread.setState(ProgressThread.STATE_DISCONNECTED);
            }
        }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // clear menu items
        menu.clear();
        
        // add menu items
        menu.add(0, OPTION_MENU_ITEM_ID_NEW_SITE, 0, R.string.NEW_SITE)
            .setIcon(R.drawable.option_menu_item_add);
        
        if (mSiteList.size() > 0) {
            menu.add(0, OPTION_MENU_ITEM_ID_DELETE_SITE, 0, R.string.DELETE_SITE)
                .setIcon(R.drawable.option_menu_item_delete);
        }
            
        menu.add(0, OPTION_MENU_ITEM_ID_SETTINGS, 0, R.string.SETTINGS)
            .setIcon(R.drawable.option_menu_item_settings);
        
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        // Delete site and Settings both pass OLDER_VERSION as true; New site passes the add mode
        // under the site-manage key instead.
        switch (item.getItemId()) {
        case OPTION_MENU_ITEM_ID_NEW_SITE: {
                // go to new site screen
                Bundle bundle = new Bundle();
                bundle.putInt(this.getString(R.string.BUNDLE_PARAM_SITE_MANAGE_MODE), SiteManagerActivity.SITE_MANAGE_MODE_ADD);
                Intent myIntent = new Intent(this, SiteManagerActivity.class);
                myIntent.putExtras(bundle);
                this.startActivity(myIntent);
                handled = true;
            } break;
        case OPTION_MENU_ITEM_ID_DELETE_SITE: {
                // go to delete site screen
                Intent myIntent = new Intent(this, DeleteSiteActivity.class);
                myIntent.putExtra(OLDER_VERSION, true);
                this.startActivity(myIntent);
                
                handled = true;
            } break;
        case OPTION_MENU_ITEM_ID_SETTINGS: {
                // go to settings screen
                Intent myIntent = new Intent(this, SettingsActivity.class);
                myIntent.putExtra(OLDER_VERSION, true);
                this.startActivity(myIntent);
                
                handled = true;
            } break;
        default: {
                handled = super.onOptionsItemSelected(item);
            } break;
        }
        
        return handled;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The long-pressed row is stored in mSelectedItemIndex, which every item of this menu then
        // acts on.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        mSelectedItemIndex = info.position;
        
        String siteName = mSiteList.get(mSelectedItemIndex).getSiteName();
        
        menu.setHeaderTitle(siteName);
        
        menu.add(0, CONTEXT_MENU_ITEM_ID_CONNECT, 0, getString(R.string.CONNECT));
        menu.add(0, CONTEXT_MENU_ITEM_ID_DETAILS, 0, getString(R.string.DETAILS));
        menu.add(0, CONTEXT_MENU_ITEM_ID_EDIT, 0, getString(R.string.EDIT));
        menu.add(0, CONTEXT_MENU_ITEM_ID_DELETE, 0, getString(R.string.DELETE));
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returns true for every item, including ids this menu does not add.
        switch (item.getItemId()) {
        case CONTEXT_MENU_ITEM_ID_CONNECT: {
                this.connectImpl(mSelectedItemIndex);
            } break;
        case CONTEXT_MENU_ITEM_ID_DETAILS: {
                Bundle bundle = new Bundle();
                bundle.putInt(this.getString(R.string.BUNDLE_PARAM_SELECTED_ITEM_INDEX), mSelectedItemIndex);
                Intent myIntent = new Intent(this, SiteDetailActivity.class);
                myIntent.putExtras(bundle);
                this.startActivity(myIntent);
            } break;
        case CONTEXT_MENU_ITEM_ID_EDIT: {
                Bundle bundle = new Bundle();
                bundle.putInt(this.getString(R.string.BUNDLE_PARAM_SITE_MANAGE_MODE), SiteManagerActivity.SITE_MANAGE_MODE_EDIT);
                bundle.putInt(this.getString(R.string.BUNDLE_PARAM_SELECTED_ITEM_INDEX), mSelectedItemIndex);
                Intent myIntent = new Intent(this, SiteManagerActivity.class);
                myIntent.putExtras(bundle);
                this.startActivity(myIntent);
            } break;
        case CONTEXT_MENU_ITEM_ID_DELETE: {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(R.string.DELETE_SITE);
                alert.setMessage(getString(R.string.ARE_YOU_SURE_YOU_WANT_TO_REMOVE_THIS_SITE));
                alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by the stored row index, then resets it to -1 so no later action
                        // uses the removed row.
                        mSiteList.delete(mSelectedItemIndex);
                        mSelectedItemIndex = -1;
                        
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                
                alert.show();
            } break;
        }
        
        return true;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Runs from onCreate before any screen reads mSettings, leaving it either freshly filled with
     * defaults or read from the settings file.
     */
    private void prepareSettings() {
        // create the settings file with defaults, or load the existing one
        if (!checkSettingsFile()) {
            mSettings = new Settings();
            
            // Defaults: DVRNS address and port from app resources, where the port string is parsed
            // as an integer, and the code page for the current language and country.
            mSettings.setDvrnsAddress(getString(R.string.APP_DVRNS_ADDRESS));
            Integer dvrns_port = Integer.valueOf(getString(R.string.APP_DVRNS_PORT));
            mSettings.setDvrnsPort(dvrns_port.intValue());
            
            int codePage = CodePageHelper.codePageFor(CodePageHelper.getLanguage(), CodePageHelper.getCountry()).value();
            
            mSettings.setCodepage(codePage);
            
            // create the settings xml file
            writeSettingsFile();
        } else {
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            // The settings handler also matches element names by localName, so namespace
            // processing is needed here too.
            saxPF.setNamespaceAware(true);
            SAXParser saxParser;
            
            try {
                saxParser = saxPF.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                
                SettingsXMLHandler sXMLHandler = new SettingsXMLHandler();
                // mSettings is assigned before parsing, so a parse error leaves it holding
                // whatever was read up to that point. Nothing is rethrown, and the file is kept
                // aside.
                mSettings = new Settings();
                sXMLHandler.setSettings(mSettings);
                xmlReader.setContentHandler(sXMLHandler);
                
                try (DataInputStream dis = readSettingsFile()) {
                    xmlReader.parse(new InputSource(dis));
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException | NumberFormatException e) {
                e.printStackTrace();
                // What was read is kept, and the file is moved aside so that saving it back
                // cannot lose the part that could not be read.
                getFileStreamPath(getString(R.string.SETTINGS_XML_FILE)).renameTo(getFileStreamPath(getString(R.string.SETTINGS_XML_FILE) + ".bak"));
            } catch (IOException e) {
                // A read error keeps what was parsed, and unlike a parse error the file stays
                // where it is.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Runs before prepareSettings in onCreate; a missing file gives an empty list that is written
     * out at once, so the next start loads it.
     */
    private void prepareSiteList() {
        // create an empty site list file, or load the existing one
        if (!checkSiteListFile()) {
            mSiteList = new SiteList();
            
            // create the site list xml file
            writeSiteListFile();
        } else {
            SAXParserFactory saxPF = SAXParserFactory.newInstance();
            // The handlers match element names by localName, which needs namespace processing on.
            saxPF.setNamespaceAware(true);
            SAXParser saxParser;
            
            try {
                saxParser = saxPF.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                
                SiteListXMLHandler slXMLHandler = new SiteListXMLHandler();
                // Same as for settings: a parse error leaves whatever sites were read so far, and
                // the unreadable file is kept aside.
                mSiteList = new SiteList();
                slXMLHandler.setSiteList(mSiteList);
                xmlReader.setContentHandler(slXMLHandler);
                
                try (DataInputStream dis = readSiteListFile()) {
                    xmlReader.parse(new InputSource(dis));
                }
            } catch (ParserConfigurationException e) {
                // If no parser can be made, mSiteList is not replaced and keeps its earlier static
                // value, which is null on a first start.
                e.printStackTrace();
            } catch (SAXException | NumberFormatException e) {
                e.printStackTrace();
                // What was read is kept, and the file is moved aside so that saving it back
                // cannot lose the part that could not be read.
                getFileStreamPath(getString(R.string.SITELIST_XML_FILE)).renameTo(getFileStreamPath(getString(R.string.SITELIST_XML_FILE) + ".bak"));
            } catch (IOException e) {
                // A read error keeps the sites parsed so far and leaves the file in place.
                e.printStackTrace();
            }
        }
    }
}
