/*
 * Shows each site in a SiteList as a row with its name and address, and registers itself with the
 * list when constructed. Each row's icon button, if there is one, opens SiteDetailActivity and
 * passes the row's position in a bundle. The position is read from the button's tag at click time.
 * getView writes that tag on every call, so a recycled row opens the site it currently shows.
 */
package com.zennenor.android.rasmobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.SiteList;
import com.zennenor.android.rasmobile.activity.SiteDetailActivity;
import com.zennenor.android.rasmobile.widget.AppBaseListItem;
import com.revo.android.revomobile.R;

/**
 * Site List adapter
 */
public class AppBaseListAdapter extends BaseAdapter {
    private final static boolean DEBUG_LOG = false;
    private final static String TAG = "AppBaseListAdapter";

    private Context             mContext;
    private SiteList            mList;

    public SiteList getList() {
        return mList;
    }

    /**
     * Registers itself with the site list, so siteList must not be null.
     */
    public AppBaseListAdapter(Context context, SiteList siteList) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppBaseListItem item = null;
        // The click listener is attached only when a row is first built; it captures nothing about
        // the position and relies on the tag instead.
        if (convertView == null) {
            item = new AppBaseListItem(mContext);

            ImageButton iconButton = item.getIcon();
            if (iconButton != null) {
                iconButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle bundle  = new Bundle();
                        // The bundle key comes from a string resource, and the tag Integer is
                        // unboxed to the int index.
                        bundle.putInt(mContext.getString(R.string.BUNDLE_PARAM_SELECTED_ITEM_INDEX), (Integer) v.getTag());

                        Intent myIntent = new Intent(mContext, SiteDetailActivity.class);
                        myIntent.putExtras(bundle);
                        // The context must be an AppBaseActivity; any other context makes this
                        // cast throw.
                        AppBaseActivity activity  = (AppBaseActivity) mContext;
                        if (activity != null) {
                            activity.startActivity(myIntent);
                        }
                    }
                });
            }
        } else {
            item = (AppBaseListItem) convertView;
        }

        // position indexes mList directly, so it must lie below mList.size(), which getCount
        // reports.
        item.getText1().setText(mList.get(position).getSiteName());
        item.getText2().setText(mList.get(position).getAddress());
        // The details icon opens the site the row shows now; a recycled row shows another one.
        if (item.getIcon() != null) {
            item.getIcon().setTag(position);
        }
        return item;
    }
}
