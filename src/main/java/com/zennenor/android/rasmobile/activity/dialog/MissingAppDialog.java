/*
 * Builds an alert saying the companion app is missing. Its Install button opens that app's store
 * listing, and its Cancel button only closes the dialog; the package-name constant is also read by
 * InstalledAppDialog to launch the app.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.revo.android.revomobile.R;

/**
 * Says the companion app is not installed and offers its store page.
 */
public class MissingAppDialog extends AlertDialog {
    public static final String COMPANION_PACKAGE = "com.zennenor.android.idismobile";

    public MissingAppDialog(final Context context) {
        super(context);

        setMessage(context.getString(R.string.RS_COMPANION_APP_MISSING));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.RS_INSTALL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store app's market URI is tried first; the ActivityNotFoundException path
                // covers devices where no app handles that scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + COMPANION_PACKAGE));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Falls back to the same listing on the store's web site, opened by whatever
                    // handles https links.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + COMPANION_PACKAGE)));
                }
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.RS_CANCEL), (DialogInterface.OnClickListener) null);
    }
}
