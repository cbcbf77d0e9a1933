/*
 * Builds the import-mode dialog through a DialogManager factory. The listener receives the tapped
 * item's index: 0 for append, 1 for replace.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.revo.android.revomobile.R;

/**
 * Ready-made dialogs of the site list.
 */
public class DialogHelper {

    public interface OnChoiceListener {
        void onChoice(int index);
    }

    /**
     * Asks how imported sites are saved: 0 appends them to the saved sites, 1 replaces all saved
     * sites with them. Cancelling chooses nothing.
     */
    public static void showChoiceDialog(final Context context, final OnChoiceListener listener) {
        DialogManager.getInstance().show(new DialogManager.DialogFactory() {
            @Override
            public Dialog createDialog() {
                final String[] choices = new String[] {
                        context.getString(R.string.RS_IMPORT_APPEND),
                        context.getString(R.string.RS_IMPORT_REPLACE)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.RS_IMPORT_SITES));
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which follows the order of the choices array, so RS_IMPORT_APPEND is 0
                        // and RS_IMPORT_REPLACE is 1.
                        listener.onChoice(which);
                    }
                });
                // With a null click listener the button just closes the dialog, and onChoice is
                // never called.
                builder.setNegativeButton(context.getString(R.string.RS_CANCEL), null);
                return builder.create();
            }
        });
    }
}
