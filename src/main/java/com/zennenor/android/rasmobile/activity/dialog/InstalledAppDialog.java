/*
 * Builds an alert saying the companion app is installed, with an Open button that launches that
 * app by its package name and a Cancel button with no action of its own.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.revo.android.revomobile.R;

/**
 * Says the companion app is installed and offers to open it.
 */
public class InstalledAppDialog extends AlertDialog {

    public InstalledAppDialog(final Context context) {
        super(context);

        setMessage(context.getString(R.string.RS_COMPANION_APP_INSTALLED));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.RS_OPEN), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package manager gives null when the package has no launchable activity, so
                // the launch is skipped then rather than starting a null intent.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(MissingAppDialog.COMPANION_PACKAGE);
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });
        // A null listener still adds the button; pressing it only closes the dialog.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.RS_CANCEL), (DialogInterface.OnClickListener) null);
    }
}
