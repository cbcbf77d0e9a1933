/*
 * Maps each OEM constant to its app-side number and to the id passed to the core engine, with
 * lookups by constant name or by number.
 */
package com.zennenor.android.rasmobile;

public enum OemId {
    OEM_ID_TYPE1(0),
    OEM_ID_ADT(1, 1001),
    OEM_ID_REVO(2, 1003),

    OEM_ID_SECURIX(3, 1011),
    OEM_ID_PACOM(4, 1002),
    OEM_ID_SPECO(5, 1004),
    OEM_ID_SIEMENS(6, 1005),
    OEM_ID_ATV(7, 1013),
    OEM_ID_TIS(8, 1007),
    OEM_ID_SYSCOM(9, 1012),
    OEM_ID_SKT(10),
    OEM_ID_S1(11, 1008),
    OEM_ID_IDIS(12, 1010),
    OEM_ID_IDIS_KOREA(13),
    OEM_ID_KT(14, 1006),
    OEM_ID_HDPRO(15, 1009),
    OEM_ID_INIT(16),
    OEM_ID_APOLLO(17),
    OEM_ID_COSTAR(18),
    OEM_ID_TBEYE(19),
    OEM_ID_NSOK(20),
    OEM_ID_SCSKT(21),
    OEM_ID_SKYREX(22),
    OEM_ID_LGUPLUS(23),
    OEM_ID_JSS(24),
    OEM_ID_GLNT_A(25, 1015),
    OEM_ID_IRAS_KOREA(26, 1016),

    UNKNOWN(-1)
    ;

    private int _value = -1;
    /**
     * Constants built with one argument keep 1000 as their engine id; for example,
     * OEM_ID_SKT.toREDOEMID() returns 1000.
     */
    private int _REDOEMID = 1000;

    private OemId(int value) {
        _value = value;
    }

    private OemId(int value, int redemid) {
        _value = value;
        _REDOEMID = redemid;
    }

    /**
     * Compares exactly and case-sensitively with the constant names; null or any unmatched name
     * yields OEM_ID_TYPE1, not UNKNOWN.
     */
    public static OemId fromName(String name) {
        for(OemId oem : OemId.values()) {
            if(oem.name().equals(name))
                return oem;
        }

        // default
        return OEM_ID_TYPE1;
    }

    /**
     * -1 returns UNKNOWN, whose value is -1; any other unmatched number, for example 99, falls
     * back to OEM_ID_TYPE1.
     */
    public static OemId fromValue(int value) {
        for(OemId type : OemId.values()) {
            if(type.value() == value)
                return type;
        }

        // default
        return OEM_ID_TYPE1;
    }

    public int toREDOEMID(){
        return _REDOEMID;
    }

    public int value() {
        return _value;
    }
}
