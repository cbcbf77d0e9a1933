/*
 * Builds a horizontal bar with a count label and two sort buttons. The `ascending` flag starts
 * true and only the name button flips it. The arrow on that button's label always follows the
 * flag. The toggle button reports the current direction without changing it. The count is read
 * from the repositories at construction and again on each `refresh` call, so callers must call
 * `refresh` after sites or groups change.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.revo.android.revomobile.R;

/**
 * The bar above the site list: the number of entries, a name-sort button that flips between
 * ascending and descending, and a button that toggles between name and favourite order.
 */
@SuppressLint("ViewConstructor")
public class SiteListHeader extends LinearLayout {
    static final String TAG = "SiteListHeader";

    public interface SortListener {
        void onSortByName(boolean ascending);
        void onToggleSort(boolean ascending);
    }

    private final SortListener listener;
    private final TextView countView;
    private final Button nameButton;
    private boolean ascending = true;

    public SiteListHeader(Context context, SortListener listener) {
        super(context);
        this.listener = listener;

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 8 dp to pixels, and the cast truncates; for example, density 2.0 gives 16 px
        // and density 1.33 gives 10 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);

        countView = new TextView(context);
        countView.setTextColor(Color.GRAY);
        // Zero width with weight 1 makes the count take all leftover width, which pushes both
        // buttons to the right edge.
        addView(countView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        nameButton = new Button(context);
        nameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the label update and the callback, so both see the new
                // direction.
                ascending = !ascending;
                updateNameButton();
                // A null listener is allowed: the label still flips, but no sorting happens.
                if (SiteListHeader.this.listener != null) {
                    SiteListHeader.this.listener.onSortByName(ascending);
                }
            }
        });
        addView(nameButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button toggleButton = new Button(context);
        toggleButton.setText(context.getString(R.string.RS_SORT_TOGGLE));
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SiteListHeader.this.listener != null) {
                    // Passes the direction last chosen with the name button, so a name order
                    // picked here keeps that direction.
                    SiteListHeader.this.listener.onToggleSort(ascending);
                }
            }
        });
        addView(toggleButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        updateNameButton();
        refresh();
    }

    private void updateNameButton() {
        nameButton.setText(getContext().getString(R.string.RS_SORT_BY_NAME) + (ascending ? " \u25B2" : " \u25BC"));
    }

    /** Shows the current number of sites and groups. */
    public void refresh() {
        int count = SiteRepository.getInstance().getCount();
        // Groups count only when the feature is enabled; for example, 5 sites and 2 groups show 7,
        // or 5 without group support.
        if (AppFeatures.AppSettings.supportsSiteGroups()) {
            count += SiteGroupRepository.getInstance().getGroups().size();
        }
        countView.setText(getContext().getString(R.string.RS_SITE_COUNT, count));
    }
}
