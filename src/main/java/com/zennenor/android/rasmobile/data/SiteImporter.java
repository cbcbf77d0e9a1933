package com.zennenor.android.rasmobile.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads a plain site file: a JSON text {"version": 1, "key": "...", "type": 0, "sites": [...]},
 * each site as SiteRepository stores it. A site without a name or an address, or with a port
 * outside 1-65535, is damaged: it is collected apart and not imported.
 */
public class SiteImporter {

    public static final int VERSION = 1;

    /** What a site file holds. */
    public static class Result {
        public ArrayList<SiteInfo> sites = new ArrayList<SiteInfo>();
        public ArrayList<SiteInfo> damagedSites = new ArrayList<SiteInfo>();
        public String key = "";
        public int type = 0;
    }

    /** The file was written by a version this app does not read. */
    public static class UnknownVersionException extends Exception {
        public UnknownVersionException(int version) {
            super("unknown site file version " + version);
        }
    }

    public static Result parse(String text) throws IOException, JSONException, UnknownVersionException {
        JSONObject root = new JSONObject(text);
        int version = root.getInt("version");
        if (version != VERSION) {
            throw new UnknownVersionException(version);
        }

        Result result = new Result();
        result.key = root.optString("key", "");
        result.type = root.optInt("type", 0);

        JSONArray array = root.getJSONArray("sites");
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            SiteInfo site = (json != null) ? SiteInfo.fromJson(json) : new SiteInfo();
            if (json == null || site.getName().isEmpty() || site.getAddress().isEmpty()
                    || site.getPort() < 1 || site.getPort() > 65535) {
                result.damagedSites.add(site);
            } else {
                result.sites.add(site);
            }
        }
        return result;
    }
}
