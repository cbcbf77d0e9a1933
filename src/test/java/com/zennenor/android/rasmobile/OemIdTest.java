/*
 * Checks the two OemId lookups: fromName needs the exact, case-sensitive constant name and gives
 * OEM_ID_TYPE1 for anything else, null included, while fromValue keeps -1 as UNKNOWN and maps
 * other unknown values to OEM_ID_TYPE1.
 */
package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OemIdTest {

    @Test
    public void fromNameMatchesExactNameAndFallsBackToType1() {
        assertEquals(OemId.OEM_ID_REVO, OemId.fromName("OEM_ID_REVO"));
        assertEquals(OemId.OEM_ID_TYPE1, OemId.fromName("oem_id_revo"));
        assertEquals(OemId.OEM_ID_TYPE1, OemId.fromName(null));
    }

    @Test
    public void fromValueKeepsUnknownForMinusOneAndRedIdsFollowTheTable() {
        assertEquals(OemId.OEM_ID_IRAS_KOREA, OemId.fromValue(26));
        assertEquals(OemId.UNKNOWN, OemId.fromValue(-1));
        assertEquals(OemId.OEM_ID_TYPE1, OemId.fromValue(99));
        assertEquals(1003, OemId.OEM_ID_REVO.toREDOEMID());
        assertEquals(1000, OemId.OEM_ID_NSOK.toREDOEMID());
    }
}
