/*
 * Holds app-wide identity values that are read from string resources and from the package manager,
 * all through one Context that initialize stores. initialize must run before the other getters,
 * because most of them call context.getString directly. The OEM id and the PackageInfo are loaded
 * lazily and cached in static fields, so later calls reuse the first result.
 */
package com.zennenor.android.rasmobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.revo.android.revomobile.R;

public class AppInfo {
    private final static String TAG = "AppInfo";

    private static Context context;
    private static PackageInfo packageInfo;
    private static OemId oemId = OemId.UNKNOWN;

    public static OemId getOemId() {
        loadOemId();

        return oemId;
    }

    public static String getVersionInfo(boolean isEol) {
        loadPackageInfo();

        // packageInfo is still null before initialize or after a failed package lookup; a failed
        // lookup is tried again on the next call.
        if(packageInfo == null) {
            return "Unknown";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(context.getString(R.string.RS_VERSION));
        sb.append(" ");
        sb.append(AppInfo.getVersionName());
        sb.append(" (");
        sb.append(AppInfo.getBuildNumPrefix());
        sb.append(")");

        // With isEol the text gets a second line of build postfix and build date. For example,
        // with versionName 2.1.0 the first line is RS_VERSION, a space, 2.1.0 and the build prefix
        // in parentheses.
        if(isEol) {
            sb.append("\n");
            sb.append(AppInfo.getBuildNumPostfix());
            sb.append(AppInfo.getBuildDate());
        }

        return sb.toString();
    }

    public static void initialize(Context ctx) {
        context = ctx;

        loadOemId();
        loadPackageInfo();
    }

    public static String getAppName() {
        OemId oemId = getOemId();
        if (oemId == OemId.OEM_ID_JSS) {
            return context.getString(R.string.APP_NAME) + "-モバイル";
        }
        else {
            return context.getString(R.string.APP_NAME);
        }
    }

    public static String getPackageName() {
        return context.getString(R.string.APP_PACKAGE_NAME);
    }

    public static String getVersionName() {
        loadPackageInfo();

        if (packageInfo == null) {
            return null;
        }

        return packageInfo.versionName;
    }

    public static String getBuildNumPrefix() {
        return context.getString(R.string.APP_BUILD_NUM_PREFIX);
    }

    public static String getBuildNumPostfix() {
        return context.getString(R.string.APP_BUILD_NUM_POSTFIX);
    }

    public static String getBuildDate() {
        return context.getString(R.string.APP_BUILD_DATE);
    }

    public static String getCopyrightInfo() {
        return context.getString(R.string.APP_COPYRIGHT_INFO);
    }

    private static void loadOemId() {
        // fromName returns UNKNOWN only when the resource reads exactly UNKNOWN, so in every other
        // case the resource is read once and then cached.
        if(oemId == OemId.UNKNOWN) {
            String name = context.getString(R.string.OEM_ID);
            oemId = OemId.fromName(name);
        }
    }

    private static void loadPackageInfo() {
        if(context == null)
            return;

        if (packageInfo == null) {
            String packageName = context.getString(R.string.APP_PACKAGE_NAME);

            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e) {
                // skip
            }
        }
    }
}
