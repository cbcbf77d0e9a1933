/*
 * Shows each site in a SiteList as a DeleteSiteListItem with its name and address, and registers
 * itself with the list when constructed. Rows have no click handling here, and getCount follows
 * the list's size.
 */
package com.zennenor.android.rasmobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.SiteList;
import com.zennenor.android.rasmobile.widget.DeleteSiteListItem;

/**
 * One Delete Site List adapter
 */
public class DeleteSiteListAdapter extends BaseAdapter {
    private final static boolean DEBUG_LOG = false;
    private final static String TAG = "DeleteSiteListAdapter";

    private Context             mContext;
    private SiteList            mList;

    public SiteList getList() {
        return mList;
    }

    /**
     * Registers itself with the site list, so siteList must not be null.
     */
    public DeleteSiteListAdapter(Context context, SiteList siteList) {
        mContext = context;
        mList = siteList;

        // Assign this site list adapter to site list
        mList.setAdapter(this);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeleteSiteListItem item = null;
        if (convertView == null) {
            // A row is built only when there is no recycled view; a recycled view is assumed to be
            // a DeleteSiteListItem.
            item = new DeleteSiteListItem(mContext);
        } else {
            item = (DeleteSiteListItem) convertView;
        }

        // position must lie below mList.size(), the count reported by getCount.
        item.getText1().setText(mList.get(position).getSiteName());
        item.getText2().setText(mList.get(position).getAddress());
        return item;
    }
}
