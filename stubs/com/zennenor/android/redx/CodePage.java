package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: the text code pages the engine knows, each with its Windows code
 * page number and the Java charset name that decodes it. The order is the one CodePageHelper
 * lists them in.
 */
public enum CodePage {
    Western(1252, "windows-1252"),
    CentralEuropean(1250, "windows-1250"),
    Cyrillic(1251, "windows-1251"),
    Arabic(1256, "windows-1256"),
    Baltic(1257, "windows-1257"),
    Greek(1253, "windows-1253"),
    Hebrew(1255, "windows-1255"),
    Turkish(1254, "windows-1254"),
    Vietnamese(1258, "windows-1258"),
    Thai(874, "TIS-620"),
    ChineseSimplified(936, "GBK"),
    ChineseTraditional(950, "Big5"),
    Japanese(932, "Shift_JIS"),
    Korean(949, "EUC-KR");

    private final int value;
    private final String charsetName;

    CodePage(int value, String charsetName) {
        this.value = value;
        this.charsetName = charsetName;
    }

    /** The Windows code page number, e.g. 1252 for Western. */
    public int value() {
        return value;
    }

    /** The Java charset name for text in this code page, e.g. "windows-1252". */
    public String charsetName() {
        return charsetName;
    }

    /** The code page with this Windows number; an unknown number gives Western, the engine's default. */
    public static CodePage fromCodePage(int value) {
        for (CodePage page : values()) {
            if (page.value == value) {
                return page;
            }
        }
        return Western;
    }
}
