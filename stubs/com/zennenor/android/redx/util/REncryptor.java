package com.zennenor.android.redx.util;

import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RIRASExportData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the engine SDK: reads a device export file. The real files are encrypted; the
 * stand-in reads its own plain text format, guarded by a password line:
 *
 *   IDIS.G2C.DeviceInformationFile
 *   password=<password>
 *   device=<type>|<name>|<host name>|<address>|<port>|<user>|<password>
 *   device=...
 *
 * Type 0 is a device known by host name, type 1 a device given by address. Results (_result):
 * 0 devices read, -2 wrong password, 1 no device line, -1 the file cannot be read, -3 it is not
 * in this format.
 */
public final class REncryptor {
    private static final String HEADER = "IDIS.G2C.DeviceInformationFile";

    private REncryptor() {
    }

    public static RIRASExportData decryptExportFile(String filePath, String password) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            return new RIRASExportData(-1, null);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // already read
                }
            }
        }

        if (lines.isEmpty() || !lines.get(0).startsWith(HEADER)) {
            return new RIRASExportData(-3, null);
        }
        String filePassword = null;
        List<RDeviceInfo> devices = new ArrayList<RDeviceInfo>();
        for (int i = 1; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.startsWith("password=")) {
                filePassword = line.substring("password=".length());
            } else if (line.startsWith("device=")) {
                RDeviceInfo device = parseDevice(line.substring("device=".length()));
                if (device == null) {
                    return new RIRASExportData(-3, null);
                }
                devices.add(device);
            }
        }
        if (filePassword == null) {
            return new RIRASExportData(-3, null);
        }
        if (!filePassword.equals(password)) {
            return new RIRASExportData(-2, null);
        }
        if (devices.isEmpty()) {
            return new RIRASExportData(1, null);
        }
        return new RIRASExportData(0, devices.toArray(new RDeviceInfo[devices.size()]));
    }

    /** type|name|host name|address|port|user|password, or null when the line is malformed. */
    private static RDeviceInfo parseDevice(String text) {
        String[] fields = text.split("\\|", -1);
        if (fields.length != 7) {
            return null;
        }
        try {
            return new RDeviceInfo(Integer.parseInt(fields[0].trim()), fields[1], fields[2], fields[3],
                    Integer.parseInt(fields[4].trim()), fields[5], fields[6], false);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
