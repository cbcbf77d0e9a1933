package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A list of items shown through DialogManager; a tap on an item goes to the listener, which may
 * close the list with DialogManager.dismiss().
 */
public class ListDialog {

    public static void show(final Context context, final String[] items, final DialogInterface.OnClickListener listener) {
        DialogManager.getInstance().show(new DialogManager.DialogFactory() {
            @Override
            public Dialog createDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setItems(items, listener);
                return builder.create();
            }
        });
    }
}
