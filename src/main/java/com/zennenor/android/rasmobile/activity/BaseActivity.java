package com.zennenor.android.rasmobile.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the main-version screens. It holds the home screen and the optional login handler, and
 * the app's screen session: which screens are alive (hasPreviousActivity) and when the app comes
 * back to the foreground, which is told to each screen's ResetListener.
 */
public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    private static Class<? extends BaseActivity> homeActivity = null;
    private static LoginHandler loginHandler = null;

    private ResetListener resetListener = null;

    /**
     * Supplied by a build that needs a sign-in before the home screen (NSOK).
     */
    public interface LoginHandler {
        Class<? extends BaseActivity> getLoginActivity();

        void logout();

        boolean isLoggedIn();
    }

    /**
     * Told when the app returns to the foreground after every screen of it was stopped.
     */
    public interface ResetListener {
        void onReset();
    }

    /**
     * The screen session: the app's live and started activities, followed through the
     * application's lifecycle callbacks once the first BaseActivity is created.
     */
    public static class Session {
        private static final Set<Activity> liveActivities = new HashSet<Activity>();
        private static final Set<Activity> startedActivities = new HashSet<Activity>();
        private static final List<BaseActivity> screens = new ArrayList<BaseActivity>();
        private static boolean backgrounded = false;
        private static boolean tracking = false;

        /**
         * Begins a new session at app start: the app counts as being in the foreground.
         */
        public static void init() {
            startedActivities.clear();
            backgrounded = false;
        }

        static void attach(BaseActivity activity) {
            screens.add(activity);
            liveActivities.add(activity);
            if (tracking) {
                return;
            }
            tracking = true;
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    liveActivities.add(a);
                }

                @Override
                public void onActivityStarted(Activity a) {
                    startedActivities.add(a);
                    if (backgrounded) {
                        backgrounded = false;
                        for (BaseActivity screen : new ArrayList<BaseActivity>(screens)) {
                            if (screen.resetListener != null) {
                                screen.resetListener.onReset();
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                    startedActivities.remove(a);
                    // A screen restarted for a rotation does not leave the foreground.
                    if (startedActivities.isEmpty() && !a.isChangingConfigurations()) {
                        backgrounded = true;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    liveActivities.remove(a);
                    startedActivities.remove(a);
                }
            });
        }

        static void detach(BaseActivity activity) {
            screens.remove(activity);
            liveActivities.remove(activity);
        }
    }

    public static void setHomeActivity(Class<? extends BaseActivity> activity) {
        homeActivity = activity;
    }

    /**
     * The screen the app returns to, the site list.
     */
    public static Class<? extends BaseActivity> getHomeActivityClass() {
        return homeActivity;
    }

    /**
     * The screen the app starts with: the login screen while a login handler says the user is
     * not logged in, otherwise the home screen.
     */
    public static Class<? extends BaseActivity> getMainActivityClass() {
        if (loginHandler != null && !loginHandler.isLoggedIn() && loginHandler.getLoginActivity() != null) {
            return loginHandler.getLoginActivity();
        }
        return homeActivity;
    }

    public static void setLoginHandler(LoginHandler handler) {
        loginHandler = handler;
    }

    /**
     * True when another screen of the app is alive below the current one.
     */
    public static boolean hasPreviousActivity() {
        return Session.liveActivities.size() > 1;
    }

    public void setResetListener(ResetListener listener) {
        this.resetListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session.attach(this);
    }

    @Override
    protected void onDestroy() {
        Session.detach(this);
        super.onDestroy();
    }
}
