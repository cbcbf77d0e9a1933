/*
 * Builds an alert titled with the two-factor label and a waiting message. Its OK button opens the
 * two-factor authentication screen, and its Cancel button only closes the dialog.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zennenor.android.rasmobile.activity.TwoFactorAuthenticationActivity;
import com.revo.android.revomobile.R;

/**
 * Says a site waits for this phone's two-factor verification and offers the two-factor screen.
 */
public class TwoFactorVerifyDialog extends AlertDialog {

    public TwoFactorVerifyDialog(final Context context) {
        super(context);

        setTitle(context.getString(R.string.RS_TFA));
        setMessage(context.getString(R.string.RS_TFA_VERIFY_WAITING));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The intent names the two-factor screen class directly and carries no extras.
                context.startActivity(new Intent(context, TwoFactorAuthenticationActivity.class));
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.RS_CANCEL), (DialogInterface.OnClickListener) null);
    }
}
