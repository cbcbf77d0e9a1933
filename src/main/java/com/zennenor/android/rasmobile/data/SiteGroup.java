package com.zennenor.android.rasmobile.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout group: sites watched together on one screen, with the layout the screen opens in
 * (0 is 1x1, 1 is 2x2, 2 is 3x3, 3 is 4x4). The sites are held by their keys. Its name is its key.
 */
public class SiteGroup extends HostInfo {

    private int layoutType = 0;
    private List<String> siteKeys = new ArrayList<String>();

    public SiteGroup() {
    }

    public SiteGroup(String name, int layoutType, List<String> siteKeys) {
        this.name = name;
        this.layoutType = layoutType;
        this.siteKeys = new ArrayList<String>(siteKeys);
    }

    @Override
    public HostType getHostType() {
        return HostType.LAYOUT;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /** Keys of the sites in the group, in screen order. */
    public List<String> getSiteKeys() {
        return siteKeys;
    }

    public void setSiteKeys(List<String> siteKeys) {
        this.siteKeys = new ArrayList<String>(siteKeys);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("layoutType", layoutType);
        json.put("favorite", favorite);
        json.put("readOnly", readOnly);
        json.put("sites", new JSONArray(siteKeys));
        return json;
    }

    static SiteGroup fromJson(JSONObject json) {
        SiteGroup group = new SiteGroup();
        group.name = json.optString("name", "");
        group.layoutType = json.optInt("layoutType", 0);
        group.favorite = json.optBoolean("favorite", false);
        group.readOnly = json.optBoolean("readOnly", false);
        JSONArray sites = json.optJSONArray("sites");
        if (sites != null) {
            for (int i = 0; i < sites.length(); i++) {
                group.siteKeys.add(sites.optString(i));
            }
        }
        return group;
    }
}
