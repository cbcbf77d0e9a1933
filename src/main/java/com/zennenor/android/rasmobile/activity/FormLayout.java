package com.zennenor.android.rasmobile.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.revo.android.revomobile.R;

/**
 * The scrolling layout, labelled fields and action/Cancel row that the site, group, settings,
 * delete and sign-in screens build their forms from.
 */
class FormLayout {

    /** The vertical, padded layout a form's rows are added to. */
    static LinearLayout createLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = ScreenUtil.dpToPx(12);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    /** Shows the form as the screen's content, scrolling when it is taller than the screen. */
    static void setContent(Activity activity, LinearLayout layout) {
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(layout);
        activity.setContentView(scrollView);
    }

    static EditText addField(Activity activity, LinearLayout layout, int labelResId, int inputType) {
        TextView label = new TextView(activity);
        label.setText(labelResId);
        layout.addView(label);

        EditText field = new EditText(activity);
        field.setSingleLine();
        field.setInputType(inputType);
        layout.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return field;
    }

    /**
     * Adds a row with the action button and a Cancel button that closes the screen with
     * RESULT_CANCELED; returns the action button.
     */
    static Button addButtons(final Activity activity, LinearLayout layout, int actionResId, View.OnClickListener action) {
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);

        Button actionButton = new Button(activity);
        actionButton.setText(actionResId);
        actionButton.setOnClickListener(action);
        buttons.addView(actionButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        Button cancelButton = new Button(activity);
        cancelButton.setText(R.string.CANCEL);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        layout.addView(buttons);
        return actionButton;
    }
}
