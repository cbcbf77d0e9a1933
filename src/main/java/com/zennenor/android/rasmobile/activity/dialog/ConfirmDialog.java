/*
 * Builds a two-button dialog through DialogManager and routes each outcome to one callback. The
 * positive button reports NVR, the negative reports camera, and cancelling reports onCancelled. A
 * tap calls exactly one of these.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.revo.android.revomobile.R;

/**
 * Asks whether the audio goes through the recorder (NVR) or through the camera.
 */
public class ConfirmDialog {

    public interface ConfirmListener {
        void onNvrSelected();

        void onCameraSelected();

        void onCancelled();
    }

    public static void show(final Context context, final ConfirmListener listener) {
        DialogManager.getInstance().show(new DialogManager.DialogFactory() {
            @Override
            public Dialog createDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.RS_AUDIO));
                builder.setPositiveButton(context.getString(R.string.RS_NVR), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNvrSelected();
                    }
                });
                builder.setNegativeButton(context.getString(R.string.CAMERA), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCameraSelected();
                    }
                });
                // Fires only when the dialog is cancelled, for example by back, and not when it
                // closes after a button tap. A caller is therefore told exactly once.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancelled();
                    }
                });
                return builder.create();
            }
        });
    }
}
