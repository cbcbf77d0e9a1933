package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.activity.smartfilter.CopyrightView;
import com.revo.android.revomobile.R;

/**
 * The information dialog of the video screens: the app's name, version and copyright.
 */
public class InfoDialog extends AlertDialog {

    public InfoDialog(Context context) {
        super(context);

        setTitle(AppInfo.getAppName());
        setView(new CopyrightView(context));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing fires the dialog's dismiss listener, which DialogManager sets on the
                // dialogs it shows, so its queue moves on to the next dialog.
                dialog.dismiss();
            }
        });
    }
}
