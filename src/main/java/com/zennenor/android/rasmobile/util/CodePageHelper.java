/*
 * Maps locale language codes to the CodePage enum, and turns CodePage values into display names
 * and Java charset names. codePageFor picks a page from a language and country pair, which
 * getLanguage and getCountry can supply from the default Locale. codePageName and codePageNames
 * localize page labels through StringManager. currentCodePage reads the page number kept in
 * AppSession, and currentCharsetName reads the one in the AppBaseActivity settings, so the two
 * come from different stores. A separate static locale slot is kept by setLocale and getLocale.
 */
package com.zennenor.android.rasmobile.util;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.redx.CodePage;
import com.revo.android.revomobile.R;

import java.util.Locale;

public class CodePageHelper
{
    private static final String TAG = "CodePageHelper";
    /**
     * Holds whatever setLocale last stored and is null until then; it is separate from
     * Locale.getDefault(), which getLanguage and getCountry read.
     */
    private static Locale locale;

    /**
     * Compares language case-insensitively against a fixed list of two-letter codes, so language
     * must be non-null. Country is read only for zh: zh with CN gives ChineseSimplified, and zh
     * with TW, HK or an empty country gives ChineseTraditional. A code not in the list falls
     * through to Western. Greek and Hebrew are never returned here, although codePageName and
     * currentCharsetName handle them.
     */
    public static CodePage codePageFor(String language, String country)
    {
        if (language.equalsIgnoreCase("en"))
            return CodePage.Western;                    // English
        else if (language.equalsIgnoreCase("fr"))
            return CodePage.Western;                    // French
        else if (language.equalsIgnoreCase("de"))
            return CodePage.Western;                    // German
        else if (language.equalsIgnoreCase("it"))
            return CodePage.Western;                    // Italian
        else if (language.equalsIgnoreCase("zh")) {
            if (country.equalsIgnoreCase("CN")) {
                return CodePage.ChineseSimplified;      // Chinese (Simplified)
            } else {
                return CodePage.ChineseTraditional;     // Chinese (Traditional)
            }
        } else if (language.equalsIgnoreCase("ja"))
            return CodePage.Japanese;                   // Japanese
        else if (language.equalsIgnoreCase("ko"))
            return CodePage.Korean;                     // Korean
        else if (language.equalsIgnoreCase("cs"))
            return CodePage.CentralEuropean;            // Czech
        else if (language.equalsIgnoreCase("hu"))
            return CodePage.CentralEuropean;            // Hungarian
        else if (language.equalsIgnoreCase("pl"))
            return CodePage.CentralEuropean;            // Polish
        else if (language.equalsIgnoreCase("ro"))
            return CodePage.CentralEuropean;            // Romanian
        else if (language.equalsIgnoreCase("hr"))
            return CodePage.CentralEuropean;            // Croatian
        else if (language.equalsIgnoreCase("sk"))
            return CodePage.CentralEuropean;            // Slovak
        else if (language.equalsIgnoreCase("sq"))
            return CodePage.CentralEuropean;            // Albanian
        else if (language.equalsIgnoreCase("sl"))
            return CodePage.CentralEuropean;            // Slovene
        else if (language.equalsIgnoreCase("az"))
            return CodePage.CentralEuropean;            // Azeri
        else if (language.equalsIgnoreCase("uz"))
            return CodePage.CentralEuropean;            // Uzbek (Latin)
        else if (language.equalsIgnoreCase("sr"))
            return CodePage.CentralEuropean;            // Serbian (Latin)
        else if (language.equalsIgnoreCase("et"))
            return CodePage.Baltic;                     // Estonian
        else if (language.equalsIgnoreCase("lv"))
            return CodePage.Baltic;                     // Latvian
        else if (language.equalsIgnoreCase("lt"))
            return CodePage.Baltic;                     // Lithuanian
        else if (language.equalsIgnoreCase("bg"))
            return CodePage.Cyrillic;                   // Bulgarian
        else if (language.equalsIgnoreCase("ru"))
            return CodePage.Cyrillic;                   // Russian
        else if (language.equalsIgnoreCase("uk"))
            return CodePage.Cyrillic;                   // Ukrainian
        else if (language.equalsIgnoreCase("be"))
            return CodePage.Cyrillic;                   // Belarusian
        else if (language.equalsIgnoreCase("mk"))
            return CodePage.Cyrillic;                   // Macedonian
        else if (language.equalsIgnoreCase("tt"))
            return CodePage.Cyrillic;                   // Tatar
        else if (language.equalsIgnoreCase("ar"))
            return CodePage.Arabic;                     // Arabic
        else if (language.equalsIgnoreCase("vi"))
            return CodePage.Vietnamese;                 // Vietnamese
        else if (language.equalsIgnoreCase("tr"))
            return CodePage.Turkish;                    // Turkish
        else if (language.equalsIgnoreCase("th"))
            return CodePage.Thai;                       // Thai
        else
            return CodePage.Western;
    }
    
    
    /**
     * Looks up a localized label through StringManager rather than using the enum constant's name;
     * the default branch labels any constant not listed as Western.
     */
    public static String codePageName(CodePage codePage)
    {
        switch (codePage)
        {
            case Western              : return StringManager.getString(R.string.WESTERN);
            case CentralEuropean      : return StringManager.getString(R.string.CENTRAL_EUROPEAN);
            case Cyrillic             : return StringManager.getString(R.string.CYRILLIC);
            case Arabic               : return StringManager.getString(R.string.ARABIC);
            case Baltic               : return StringManager.getString(R.string.BALTIC);
            case Greek                : return StringManager.getString(R.string.GREEK);
            case Hebrew               : return StringManager.getString(R.string.HEBREW);
            case Turkish              : return StringManager.getString(R.string.TURKISH);
            case Vietnamese           : return StringManager.getString(R.string.VIETNAMESE);
            case Thai                 : return StringManager.getString(R.string.THAI);
            case ChineseSimplified    : return StringManager.getString(R.string.SIMPLIFIED_CHINESE);
            case ChineseTraditional   : return StringManager.getString(R.string.TRADITIONAL_CHINESE);
            case Japanese             : return StringManager.getString(R.string.JAPANESE);
            case Korean               : return StringManager.getString(R.string.KOREAN);
            default                   : return StringManager.getString(R.string.WESTERN);
        }
    }

    /**
     * Builds labels in CodePage.values() order, so names[i] belongs to the constant with ordinal
     * i, and an index chosen from this array maps back through CodePage.values()[index].
     */
    public static String[] codePageNames() {
        CodePage[] pages = CodePage.values();
        String[] names = new String[pages.length];
        int i=0;
        for (CodePage page : pages) {
            names[i++] = codePageName(page);
        }
        return names;
    }
    
    /**
     * Both read the default Locale at call time, so a later Locale.setDefault changes what they
     * return; together they give the arguments codePageFor expects.
     */
    public static String getLanguage(){
        return java.util.Locale.getDefault().getLanguage();
    }
    
    public static String getCountry(){
        return java.util.Locale.getDefault().getCountry();
    }
    
    /**
     * Converts the AppSession page number with CodePage.fromCodePage. currentCharsetName reads the
     * AppBaseActivity settings instead, so the two agree only when both stores hold the same page.
     */
    public static CodePage currentCodePage(){
        return CodePage.fromCodePage(AppSession.getInstance().getCodePage());
    }

    /**
     * The Java charset name of the older version's code page (AppBaseActivity's Settings), for
     * encoding and decoding device text.
     */
    public static String currentCharsetName(){
        // Returns standard Java charset names that Charset.forName and new String(bytes, name)
        // accept. Western, and any page not listed, maps to windows-1252; for example, a Korean
        // setting yields EUC-KR.
        switch (CodePage.fromCodePage(AppBaseActivity.getSettings().getCodepage()))
        {
            case CentralEuropean      : return "windows-1250";
            case Cyrillic             : return "windows-1251";
            case Arabic               : return "windows-1256";
            case Baltic               : return "windows-1257";
            case Greek                : return "windows-1253";
            case Hebrew               : return "windows-1255";
            case Turkish              : return "windows-1254";
            case Vietnamese           : return "windows-1258";
            case Thai                 : return "TIS-620";
            case ChineseSimplified    : return "GBK";
            case ChineseTraditional   : return "Big5";
            case Japanese             : return "Shift_JIS";
            case Korean               : return "EUC-KR";
            default                   : return "windows-1252";
        }
    }
    
    /**
     * Stores the locale in a static field shared across the process; it neither changes
     * Locale.getDefault nor feeds codePageFor.
     */
    public static void setLocale(Locale locale){
        CodePageHelper.locale = locale;
    }
    public static Locale getLocale(){
        return locale;
    }
}
