package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stored device sites, kept in the app's private files as JSON. Screens get the shared
 * SiteInfo objects, change them in place and call save. A site's key is its name.
 */
public class SiteRepository {
    private static final String TAG = SiteRepository.class.getSimpleName();
    private static final String FILE_NAME = "sites.json";

    private static final SiteRepository instance = new SiteRepository();

    private final List<SiteInfo> sites = new ArrayList<SiteInfo>();

    private SiteRepository() {
    }

    public static SiteRepository getInstance() {
        return instance;
    }

    /** Loads the stored sites at start-up. */
    public void init(Context context) {
        load(context.getApplicationContext());
    }

    /** Replaces the sites in memory with the stored ones; no file gives an empty list. */
    public synchronized void load(Context context) {
        sites.clear();
        String text = readFile(context, FILE_NAME);
        if (text == null) {
            return;
        }
        try {
            JSONArray array = new JSONObject(text).getJSONArray("sites");
            for (int i = 0; i < array.length(); i++) {
                sites.add(SiteInfo.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot read " + FILE_NAME, e);
        }
    }

    public synchronized void save(Context context) {
        try {
            JSONArray array = new JSONArray();
            for (SiteInfo site : sites) {
                array.put(site.toJson());
            }
            JSONObject root = new JSONObject();
            root.put("sites", array);
            writeFile(context, FILE_NAME, root.toString());
        } catch (JSONException e) {
            Log.e(TAG, "cannot write " + FILE_NAME, e);
        }
    }

    /** A new list holding every site in stored order; changing the list leaves the repository as it is. */
    public synchronized List<SiteInfo> getSites() {
        return new ArrayList<SiteInfo>(sites);
    }

    /** A new list of every site in the given order. */
    public synchronized List<SiteInfo> getSites(SiteSortOrder.SortField field, boolean ascending) {
        List<SiteInfo> list = new ArrayList<SiteInfo>(sites);
        Collections.sort(list, SiteSortOrder.comparator(field, ascending));
        return list;
    }

    /** The site with this key (name), or null. */
    public synchronized SiteInfo findSite(String key) {
        for (SiteInfo site : sites) {
            if (site.getSiteKey().equals(key)) {
                return site;
            }
        }
        return null;
    }

    /** Names of the sites with this address, in stored order. */
    public synchronized List<String> findSiteNames(String address) {
        List<String> names = new ArrayList<String>();
        for (SiteInfo site : sites) {
            if (site.getAddress().equals(address)) {
                names.add(site.getName());
            }
        }
        return names;
    }

    public synchronized void addSite(SiteInfo site) {
        sites.add(site);
    }

    public synchronized void addSites(List<SiteInfo> list) {
        sites.addAll(list);
    }

    /** Drops every stored site and keeps the given ones. */
    public synchronized void replaceSites(List<SiteInfo> list) {
        sites.clear();
        sites.addAll(list);
    }

    /** Removes the site with this key; false when there is none. */
    public synchronized boolean removeSite(String key) {
        SiteInfo site = findSite(key);
        return site != null && sites.remove(site);
    }

    public synchronized void clear() {
        sites.clear();
    }

    public synchronized int getCount() {
        return sites.size();
    }

    public synchronized boolean hasSites() {
        return !sites.isEmpty();
    }

    /** A layout group needs sites to hold. */
    public synchronized boolean canAddGroup() {
        return !sites.isEmpty();
    }

    /** The whole file as text, or null when it does not exist or cannot be read. */
    static String readFile(Context context, String name) {
        try {
            FileInputStream in = context.openFileInput(name);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + name, e);
            return null;
        }
    }

    static void writeFile(Context context, String name, String text) {
        try {
            FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + name, e);
        }
    }
}
