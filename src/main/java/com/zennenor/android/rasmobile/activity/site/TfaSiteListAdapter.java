/*
 * Shows as list rows only the sites that support two-factor authentication, each with its name,
 * detail and translated two-factor state. The list is filtered once at construction and again on
 * each filterItems call. Row buttons pass the row's shown name to the listener as the id, and the
 * left Reset button appears only for sites whose state is Verify.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennenor.android.rasmobile.activity.smartfilter.view.ListItemView;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.revo.android.revomobile.R;

import java.util.ArrayList;
import java.util.List;

public class TfaSiteListAdapter extends BaseAdapter {
    private static final String TAG = "TfaSiteListAdapter";

    private List<SiteInfo> items = null;
    private ItemActionListener listener = null;
    private Context context = null;

    public interface ItemActionListener {
        void onRightButtonClick(String id, ListItemView view);
        void onLeftButtonClick(String id, ListItemView view);
    }

    public TfaSiteListAdapter(Context context, List<SiteInfo> items, ItemActionListener listener ) {
        this.context = context;

        // Setup Listener
        this.listener = listener;

        filterItems(items);
    }

    /**
     * Builds a new list and replaces items with it, so the caller's list is left as it is;
     * originalItems must not be null because it is iterated.
     */
    public void filterItems( List<SiteInfo> originalItems ) {
        // Filter Items
        ArrayList<SiteInfo> filteredItems = new ArrayList<SiteInfo>();
        for ( SiteInfo item : originalItems ) {
            if ( item.isTfaSupported() != true ) {
                continue;
            }

            filteredItems.add(item);
        }

        this.items = filteredItems;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView view = null;

        // Click listeners are attached only when a row view is created, and recycled rows keep
        // them, so the handlers read the id from the row's current text rather than capturing
        // position.
        if ( convertView == null ) {
            view = new ListItemView(context);
            view.getButtonRight().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's parent is taken to be the ListItemView, and its text1 holds the
                    // site name set during binding, which becomes the id.
                    ListItemView view = (ListItemView)v.getParent();
                    if ( view != null ) {
                        listener.onRightButtonClick(view.getText1().getText().toString(), view);
                    }
                }
            });
            view.getButtonLeft().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ListItemView view = (ListItemView)v.getParent();
                    if ( view != null ) {
                        listener.onLeftButtonClick(view.getText1().getText().toString(), view);
                    }
                }
            });

            // The Reset label is the same for every row, so it is set only once per created view.
            view.getButtonLeft().setText(context.getString(R.string.RS_RESET));

        } else {
            view = (ListItemView)convertView;
        }

        SiteInfo item = this.items.get(position);
        view.getText1().setText(item.getName());
        view.getText2().setText(item.getDetail());
        // Visibility is set on every bind so that a recycled view does not keep the previous
        // site's state.
        view.getButtonLeft().setVisibility(TwoFactorAuthenticator.TfaState.fromValue(item.getTfaState()) == TwoFactorAuthenticator.TfaState.Verify ? View.VISIBLE : View.GONE);
        view.setTextRight(TwoFactorAuthenticator.TfaState.fromValue(item.getTfaState()).toTranslationString(context));
        return view;
    }
}
