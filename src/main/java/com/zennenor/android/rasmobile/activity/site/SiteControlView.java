package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.revo.android.revomobile.R;

/**
 * The control row a site row shows when tapped: a back button that closes it again, then the
 * watch, search and edit buttons. Search is left out for layout groups and edit for read-only
 * sites.
 */
@SuppressLint("ViewConstructor")
public class SiteControlView extends LinearLayout {
    static final String TAG = "SiteControlView";

    /**
     * The button callbacks; SiteItemView turns the watch, search and edit buttons into the commands
     * 11211511, 11211512 and 11211514. The back button returns to the site info.
     */
    public interface ControlListener {
        void onWatchClick();
        void onSearchClick();
        void onEditClick();
        void onBackClick();
    }

    private final ControlListener listener;
    private final ImageButton watchButton;
    private final ImageButton searchButton;
    private final ImageButton editButton;

    public SiteControlView(Context context, ControlListener listener) {
        super(context);
        this.listener = listener;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        ImageButton backButton = addButton(context, R.drawable.common_prearrow, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SiteControlView.this.listener.onBackClick();
            }
        });
        backButton.setContentDescription("back");

        watchButton = addButton(context, R.drawable.common_menu_watch, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SiteControlView.this.listener.onWatchClick();
            }
        });
        watchButton.setContentDescription(context.getString(R.string.CONNECT));

        searchButton = addButton(context, R.drawable.common_menu_search, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SiteControlView.this.listener.onSearchClick();
            }
        });
        searchButton.setContentDescription(context.getString(R.string.RS_SEARCH));

        editButton = addButton(context, R.drawable.option_menu_item_edit, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SiteControlView.this.listener.onEditClick();
            }
        });
        editButton.setContentDescription(context.getString(R.string.EDIT));
    }

    private ImageButton addButton(Context context, int iconResId, OnClickListener onClick) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(iconResId);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(onClick);

        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        addView(button, params);
        return button;
    }

    /** Hides the edit button for a site that may not be changed. */
    public void setNonEditable(boolean nonEditable) {
        editButton.setVisibility(nonEditable ? View.GONE : View.VISIBLE);
    }

    /** Hides the search button, as for a layout group. */
    public void setNonSearchable(boolean nonSearchable) {
        searchButton.setVisibility(nonSearchable ? View.GONE : View.VISIBLE);
    }
}
