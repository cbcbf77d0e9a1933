package com.zennenor.android.rasmobile;

import android.content.pm.ActivityInfo;
import android.graphics.Color;

import com.revo.android.revomobile.R;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.zennenor.android.rasmobile.util.StringManager;

/**
 * The feature flags and texts of this build. A branch tied to a named OEM is on only for that OEM
 * (AppInfo.getOemId()); the other features are on.
 */
public class AppFeatures {

    private static boolean isOem(OemId... oemIds) {
        OemId current = AppInfo.getOemId();
        for (OemId oemId : oemIds) {
            if (current == oemId) {
                return true;
            }
        }
        return false;
    }

    /** Site rows and the list are drawn over the background instead of in their own colours. */
    public static boolean isTransparentTheme() {
        return false;
    }

    /** A locked site hides its address and favourite button. */
    public static boolean isSiteLockEnabled() {
        return true;
    }

    /** What the app offers: push, groups, layouts, smart filter, two-factor and the like. */
    public static class AppSettings {

        public static boolean isPushEnabled() {
            return true;
        }

        public static boolean isCoreDebugEnabled() {
            return false;
        }

        public static boolean isHardwareDecodingEnabled() {
            return true;
        }

        /** The home-screen widget; this build has none. */
        public static boolean isWidgetEnabled() {
            return false;
        }

        public static boolean supportsSiteGroups() {
            return true;
        }

        public static boolean supportsNoticeImage() {
            return true;
        }

        /** Two-factor verification through the companion app. */
        public static boolean checksCompanionApp() {
            return isOem(OemId.OEM_ID_IDIS, OemId.OEM_ID_IDIS_KOREA);
        }

        public static boolean usesOptionsMenu() {
            return true;
        }

        public static boolean isLayoutSelectionEnabled() {
            return true;
        }

        public static boolean usesPageLayouts() {
            return true;
        }

        /** Page types 2 and 3 (3x3, 4x4) are not offered and fall back to type 1. */
        public static boolean isMaxSplitLimited() {
            return false;
        }

        /** For product 11212420 the second layout is chosen instead of the densest. */
        public static boolean preferSecondLayout() {
            return false;
        }

        public static boolean isDewarpEnabled() {
            return true;
        }

        public static boolean supportsSmartFilter() {
            return true;
        }

        public static boolean isExtendedPtzSupported() {
            return true;
        }

        /** A long press on a device row copies its settings as text. */
        public static boolean isSiteCopyEnabled() {
            return true;
        }

        public static boolean showsMenuButton() {
            return true;
        }

        public static boolean showsTfaButton() {
            return true;
        }

        public static boolean showsEventButton() {
            return true;
        }

        /** The extension, without the dot, given to an imported plain (JSON) site file. */
        public static String getImportExtension() {
            return "json";
        }

        /** The URI scheme of site links this app opens. */
        public static String getSiteScheme() {
            return "revomobile";
        }
    }

    /** How screens look: titles, logos, backgrounds, title-bar buttons. */
    public static class DisplayFeatures {

        public static boolean isNsokMode() {
            return isOem(OemId.OEM_ID_NSOK);
        }

        public static boolean usesBackgroundSplash() {
            return isOem(OemId.OEM_ID_NSOK);
        }

        /** Telecom builds show their own no-video image with the text below it. */
        public static boolean isTelecomBuild() {
            return isOem(OemId.OEM_ID_KT, OemId.OEM_ID_SKT, OemId.OEM_ID_SCSKT, OemId.OEM_ID_LGUPLUS);
        }

        public static boolean hidesDataWarning() {
            return false;
        }

        public static boolean usesScreenTitle() {
            return false;
        }

        public static boolean usesListTitle() {
            return true;
        }

        public static boolean usesAddEditTitleIcon() {
            return false;
        }

        /** The company logo is drawn behind a transparent site list. */
        public static boolean hasLogoBackground() {
            return false;
        }

        /** The live and playback screens use the live_p_back image unless the background is disabled. */
        public static boolean useBackgroundImage() {
            return true;
        }

        public static boolean isBackgroundDisabled() {
            return false;
        }

        /** The landscape long-press menu of the live screen. */
        public static boolean isLayoutMenuEnabled() {
            return true;
        }

        /** Off: only IDIS builds pass a logo tap on, so the title text opens the copyright. */
        public static boolean showsLogo() {
            return false;
        }

        public static boolean isLogoDisabled() {
            return false;
        }

        public static boolean showsTitleText() {
            return true;
        }

        public static boolean usesSmallTitleText() {
            return false;
        }

        public static boolean useTextTitleButtons() {
            return false;
        }

        public static boolean useWhiteTitleText() {
            return true;
        }

        public static boolean useGrayIcons() {
            return false;
        }

        public static boolean useLargeTitleButtons() {
            return false;
        }
    }

    /** Texts that depend on the build. */
    public static class Texts {

        public static String getDataUsageWarning() {
            return StringManager.getString(R.string.RS_DATA_USAGE_WARNING_MESSAGE);
        }

        /** The menu entry of the playback screen that goes to live watching. */
        public static String getWatchMenuTitle() {
            return StringManager.getString(R.string.RS_WATCH);
        }

        /** The menu entry of the live screen that goes to playback search. */
        public static String getSearchTitle() {
            return StringManager.getString(R.string.RS_SEARCH);
        }
    }

    /** The look of the splash screen. */
    public static class SplashConfig {
        private static SplashConfig instance;

        public final boolean showSplash;
        public final int backgroundColor;
        public final int imageResId;
        public final int imageWidth;
        public final int imageHeight;
        public final boolean showText;
        public final CharSequence text;
        public final int textColor;
        public final int orientation;

        private SplashConfig() {
            showSplash = true;
            backgroundColor = Color.WHITE;
            imageResId = R.drawable.company_logo;
            imageWidth = ScreenUtil.dpToPx(240f);
            imageHeight = ScreenUtil.dpToPx(120f);
            showText = true;
            text = AppInfo.getCopyrightInfo();
            textColor = 0xFF4A575E;
            orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        public static synchronized SplashConfig getInstance() {
            if (instance == null) {
                instance = new SplashConfig();
            }
            return instance;
        }
    }
}
