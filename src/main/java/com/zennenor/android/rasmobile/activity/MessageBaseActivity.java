package com.zennenor.android.rasmobile.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.activity.listener.ScreenEventListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the screens that take part in the process-wide message bus and show a title view in
 * the action bar.
 *
 * Bus: a screen registers the message codes it wants (registerMessages, called in onCreate;
 * unregisterMessages in onDestroy). sendMessage delivers a code to every live screen that
 * registered it, postMessage only to this screen; either way handleMessage runs later on the UI
 * thread, and only while the screen still has the code registered.
 *
 * Title: createTitleView gives the view shown as the action bar's custom view, getTitleIcon the
 * action bar icon. The theme must give the screen an action bar.
 */
public abstract class MessageBaseActivity extends BaseActivity {
    private static final String TAG = "MessageBaseActivity";

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final List<MessageBaseActivity> liveScreens = new ArrayList<MessageBaseActivity>();

    private final Set<Integer> registeredMessages = new HashSet<Integer>();
    private ViewGroup titleView = null;
    private ScreenEventListener screenEventListener = null;
    private boolean ready = false;

    /**
     * Delivers the message to every live screen that registered its code.
     */
    public static void sendMessage(final int what, final Bundle data) {
        final List<MessageBaseActivity> targets;
        synchronized (liveScreens) {
            targets = new ArrayList<MessageBaseActivity>(liveScreens);
        }
        for (MessageBaseActivity screen : targets) {
            if (screen.isRegistered(what)) {
                screen.postMessage(what, data);
            }
        }
    }

    /**
     * Delivers the message to this screen only, if it registered the code.
     */
    public void postMessage(final int what, final Bundle data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isRegistered(what)) {
                    handleMessage(what, data);
                }
            }
        });
    }

    public void registerMessage(int what) {
        synchronized (registeredMessages) {
            registeredMessages.add(what);
        }
    }

    public void unregisterMessage(int what) {
        synchronized (registeredMessages) {
            registeredMessages.remove(what);
        }
    }

    private boolean isRegistered(int what) {
        synchronized (registeredMessages) {
            return registeredMessages.contains(what);
        }
    }

    /**
     * Called on the UI thread for each message this screen registered.
     */
    public void handleMessage(int what, Bundle data) {
    }

    /**
     * Registers the codes this screen handles; called in onCreate.
     */
    public void registerMessages() {
    }

    /**
     * Unregisters the codes registered by registerMessages; called in onDestroy.
     */
    protected void unregisterMessages() {
    }

    /**
     * Sets up what the screen needs before its layout is built; called in onCreate.
     */
    protected void initialize() {
    }

    /**
     * Releases what initialize set up; called in onDestroy.
     */
    protected void cleanup() {
    }

    /**
     * Called in onCreate, before the screen builds its layout.
     */
    protected void onPrepareLayout() {
    }

    /**
     * Called each time the options menu is prepared.
     */
    protected void onPrepareMenu() {
    }

    /**
     * The view shown in the action bar, or null for none.
     */
    protected ViewGroup createTitleView() {
        return null;
    }

    /**
     * The action bar icon, a drawable resource id, or 0 to keep the app icon.
     */
    protected int getTitleIcon() {
        return 0;
    }

    /**
     * Puts the title view and icon in the action bar. onCreate calls it; later calls do nothing
     * until releaseActionBar.
     */
    protected void initActionBar() {
        if (titleView != null) {
            return;
        }
        titleView = createTitleView();

        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        final int icon = getTitleIcon();
        if (icon != 0) {
            actionBar.setIcon(icon);
        }
        if (titleView != null) {
            actionBar.setCustomView(titleView, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Takes the title view out of the action bar.
     */
    protected void releaseActionBar() {
        if (titleView == null) {
            return;
        }
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setCustomView(null);
        }
        titleView = null;
    }

    /**
     * Shows or hides the action bar, for example for full-screen video.
     */
    public void setActionBarVisible(boolean visible) {
        final ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            return;
        }
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    public void setScreenEventListener(ScreenEventListener listener) {
        this.screenEventListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        synchronized (liveScreens) {
            liveScreens.add(this);
        }
        initialize();
        registerMessages();
        initActionBar();
        onPrepareLayout();
    }

    @Override
    protected void onDestroy() {
        unregisterMessages();
        synchronized (liveScreens) {
            liveScreens.remove(this);
        }
        cleanup();
        releaseActionBar();

        super.onDestroy();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        onPrepareMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (screenEventListener == null) {
            return;
        }
        if (!hasFocus) {
            screenEventListener.onBlocked();
        } else if (!ready) {
            ready = true;
            screenEventListener.onReady();
        } else {
            screenEventListener.onUnblocked();
        }
    }
}
