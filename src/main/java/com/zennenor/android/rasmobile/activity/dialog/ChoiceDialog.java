/*
 * Shows a plain list dialog of the given strings, built when DialogManager asks its factory to
 * create it. The listener receives the zero-based position of the tapped string in the choices
 * array.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Lets the user pick one of the choices a device offers; the listener gets the picked index.
 */
public class ChoiceDialog {

    public interface ChoiceListener {
        void onChoice(int id);
    }

    public static void show(final Context context, final String[] choices, final ChoiceListener listener) {
        DialogManager.getInstance().show(new DialogManager.DialogFactory() {
            @Override
            public Dialog createDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped string's index in choices, so the caller maps it
                        // back with the same array.
                        listener.onChoice(which);
                    }
                });
                return builder.create();
            }
        });
    }
}
