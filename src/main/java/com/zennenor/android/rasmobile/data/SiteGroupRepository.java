package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stored layout groups, kept in the app's private files as JSON beside the sites. A group's
 * key is its name.
 */
public class SiteGroupRepository {
    private static final String TAG = SiteGroupRepository.class.getSimpleName();
    private static final String FILE_NAME = "site_groups.json";

    private static final SiteGroupRepository instance = new SiteGroupRepository();

    private final List<SiteGroup> groups = new ArrayList<SiteGroup>();

    private SiteGroupRepository() {
    }

    public static SiteGroupRepository getInstance() {
        return instance;
    }

    /** Replaces the groups in memory with the stored ones; no file gives no groups. */
    public synchronized void load(Context context) {
        groups.clear();
        String text = SiteRepository.readFile(context, FILE_NAME);
        if (text == null) {
            return;
        }
        try {
            JSONArray array = new JSONObject(text).getJSONArray("groups");
            for (int i = 0; i < array.length(); i++) {
                groups.add(SiteGroup.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot read " + FILE_NAME, e);
        }
    }

    public synchronized void save(Context context) {
        try {
            JSONArray array = new JSONArray();
            for (SiteGroup group : groups) {
                array.put(group.toJson());
            }
            JSONObject root = new JSONObject();
            root.put("groups", array);
            SiteRepository.writeFile(context, FILE_NAME, root.toString());
        } catch (JSONException e) {
            Log.e(TAG, "cannot write " + FILE_NAME, e);
        }
    }

    /** The group with this key (name), or null. */
    public synchronized SiteGroup getGroup(String key) {
        for (SiteGroup group : groups) {
            if (group.getSiteKey().equals(key)) {
                return group;
            }
        }
        return null;
    }

    /** A new list of every group in stored order. */
    public synchronized List<SiteGroup> getGroups() {
        return new ArrayList<SiteGroup>(groups);
    }

    /** A new list of every group in the given order. */
    public synchronized List<SiteGroup> getGroups(SiteSortOrder.SortField field, boolean ascending) {
        List<SiteGroup> list = new ArrayList<SiteGroup>(groups);
        Collections.sort(list, SiteSortOrder.comparator(field, ascending));
        return list;
    }

    public synchronized void addGroup(SiteGroup group) {
        groups.add(group);
    }

    /** Removes the group with this key; false when there is none. */
    public synchronized boolean removeGroup(String key) {
        SiteGroup group = getGroup(key);
        return group != null && groups.remove(group);
    }
}
