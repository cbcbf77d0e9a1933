/*
 * Checks that AppInfo.initialize reads the build's OEM id, package name and version text from the
 * application's resources; getVersionInfo(true) is expected to add a build line after the short
 * form.
 */
package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void readsTheBuildsOemAndVersionFromResources() {
        AppInfo.initialize(RuntimeEnvironment.getApplication());

        assertEquals(OemId.OEM_ID_REVO, AppInfo.getOemId());
        assertEquals("com.revo.android.revomobile", AppInfo.getPackageName());
        assertEquals("Version 1.0 (B1)", AppInfo.getVersionInfo(false));
        assertTrue(AppInfo.getVersionInfo(true).endsWith("\nBuild.20261216"));
    }
}
