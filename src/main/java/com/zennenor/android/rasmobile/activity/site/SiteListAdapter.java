package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.SiteSortOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main site list: the device sites of SiteRepository, plus the layout groups of
 * SiteGroupRepository when groups are supported, sorted by name or favourite. Each row is a
 * SiteItemView; tapping a row opens its control view (watch, search, edit), and the row commands
 * go to the OnCommandListener.
 */
public class SiteListAdapter extends BaseAdapter {
    private static final String TAG = "SiteListAdapter";

    /** Receives the row commands (11211511 watch, 11211512 search, 11211514 edit, 11211416
     * favourite, 11211419 guard) with SITE_INFO_SITEKEY and HOST_INFO_TYPE in the bundle. */
    public interface OnCommandListener {
        void onCommand(int command, Bundle args);
    }

    private final Context context;
    private final OnCommandListener listener;
    private final List<HostInfo> items = new ArrayList<HostInfo>();

    private SiteSortOrder.SortField sortField;
    private boolean ascending;

    /** Key and type of the row whose control view is open, or null. */
    private String openKey = null;
    private HostInfo.HostType openType = null;

    private final SiteItemView.ListItemToggleListener toggleListener = new SiteItemView.ListItemToggleListener() {
        @Override
        public void onItemSelected(SiteItemView itemView) {
            openKey = itemView.getInfoView().getKey();
            openType = itemView.getInfoView().getType();
            notifyDataSetChanged();
        }

        @Override
        public void onItemMenuClosed(SiteItemView itemView) {
            openKey = null;
            openType = null;
            notifyDataSetChanged();
        }
    };

    public SiteListAdapter(Context context, OnCommandListener listener, SiteSortOrder.SortField sortField, boolean ascending) {
        this.context = context;
        this.listener = listener;
        this.sortField = sortField;
        this.ascending = ascending;

        loadItems();
    }

    /** Sorts the rows by the given field and redraws the list. */
    public void sort(SiteSortOrder.SortField sortField, boolean ascending) {
        this.sortField = sortField;
        this.ascending = ascending;

        sortItems();
        notifyDataSetChanged();
    }

    /**
     * Reads the sites and groups again from the repositories, sorts them and redraws the list.
     * With reload the open control view is closed as well.
     */
    public void refresh(boolean reload) {
        if (reload) {
            openKey = null;
            openType = null;
        }

        loadItems();
        notifyDataSetChanged();
    }

    private void loadItems() {
        items.clear();
        items.addAll(SiteRepository.getInstance().getSites());
        if (AppFeatures.AppSettings.supportsSiteGroups()) {
            items.addAll(SiteGroupRepository.getInstance().getGroups());
        }

        sortItems();
    }

    private void sortItems() {
        Collections.sort(items, SiteSortOrder.comparator(sortField, ascending));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteItemView view;

        if (convertView instanceof SiteItemView) {
            view = (SiteItemView) convertView;
        } else {
            view = new SiteItemView(context, listener);
            view.setOnListItemToggleListener(toggleListener);
        }

        HostInfo host = items.get(position);
        boolean open = openKey != null && openKey.equals(host.getName()) && openType == host.getHostType();
        view.bindSiteItem(host, open);

        return view;
    }
}
