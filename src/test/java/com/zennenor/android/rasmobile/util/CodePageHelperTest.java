/*
 * Checks how a language and a country pick a code page. Also checks that the current code page
 * follows the number stored in the shared AppSession, and falls back to Western for a number with
 * no code page.
 */
package com.zennenor.android.rasmobile.util;

import static org.junit.Assert.assertEquals;

import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.redx.CodePage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CodePageHelperTest {

    @Test
    public void codePageForFollowsLanguageAndChineseCountry() {
        // Language matching ignores case ("EN", "Ko"). The country matters only for Chinese: "CN"
        // in any case gives Simplified, while "TW" or no country gives Traditional. Greek ("el")
        // still gives Western, and an unknown language gives Western even with "CN".
        assertEquals(CodePage.Western, CodePageHelper.codePageFor("EN", "US"));
        assertEquals(CodePage.Korean, CodePageHelper.codePageFor("Ko", "KR"));
        assertEquals(CodePage.Cyrillic, CodePageHelper.codePageFor("ru", ""));
        assertEquals(CodePage.CentralEuropean, CodePageHelper.codePageFor("pl", "PL"));
        assertEquals(CodePage.ChineseSimplified, CodePageHelper.codePageFor("zh", "CN"));
        assertEquals(CodePage.ChineseSimplified, CodePageHelper.codePageFor("ZH", "cn"));
        assertEquals(CodePage.ChineseTraditional, CodePageHelper.codePageFor("zh", "TW"));
        assertEquals(CodePage.ChineseTraditional, CodePageHelper.codePageFor("zh", ""));
        assertEquals(CodePage.Western, CodePageHelper.codePageFor("el", "GR"));
        assertEquals(CodePage.Western, CodePageHelper.codePageFor("xx", "CN"));
    }

    @Test
    public void currentCodePageFollowsTheSession() {
        AppSession session = AppSession.getInstance();
        // The session is a shared singleton, so its code page is saved here and put back in
        // finally for later tests.
        int saved = session.getCodePage();
        try {
            session.setCodePage(949);
            assertEquals(CodePage.Korean, CodePageHelper.currentCodePage());

            session.setCodePage(1251);
            assertEquals(CodePage.Cyrillic, CodePageHelper.currentCodePage());

            session.setCodePage(12345);
            assertEquals(CodePage.Western, CodePageHelper.currentCodePage());
        } finally {
            session.setCodePage(saved);
        }
    }
}
