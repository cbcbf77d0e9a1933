package com.zennenor.android.redx;

/*
 * Stand-in for the engine SDK: the text code pages the engine knows, each with its Windows code
 * page number. The order is the one CodePageHelper lists them in.
 */
public enum CodePage {
    Western(1252),
    CentralEuropean(1250),
    Cyrillic(1251),
    Arabic(1256),
    Baltic(1257),
    Greek(1253),
    Hebrew(1255),
    Turkish(1254),
    Vietnamese(1258),
    Thai(874),
    ChineseSimplified(936),
    ChineseTraditional(950),
    Japanese(932),
    Korean(949);

    private final int value;

    CodePage(int value) {
        this.value = value;
    }

    /** The Windows code page number, e.g. 1252 for Western. */
    public int value() {
        return value;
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
