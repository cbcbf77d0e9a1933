package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.LinkedList;

/**
 * Shows the app's dialogs one at a time. show() queues a factory and shows its dialog at once
 * when no other dialog of the manager is up; the next queued one is shown when the current one
 * is dismissed, or by showPending(). The manager sets the dismiss listener of the dialogs it
 * shows.
 */
public class DialogManager {
    private static final String TAG = "DialogManager";

    private static final DialogManager instance = new DialogManager();

    private final LinkedList<DialogFactory> pending = new LinkedList<DialogFactory>();
    private Dialog current = null;

    /**
     * Builds the dialog when the manager is about to show it.
     */
    public interface DialogFactory {
        Dialog createDialog();
    }

    public static DialogManager getInstance() {
        return instance;
    }

    private DialogManager() {
    }

    public void show(DialogFactory factory) {
        pending.add(factory);
        showPending();
    }

    /**
     * Shows the next queued dialog unless one is up.
     */
    public void showPending() {
        if (isCurrentShowing()) {
            return;
        }
        current = null;

        while (!pending.isEmpty()) {
            final Dialog dialog = pending.removeFirst().createDialog();
            if (dialog == null || isGone(dialog.getOwnerActivity())) {
                continue;
            }
            current = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (current == dialog) {
                        current = null;
                        showPending();
                    }
                }
            });
            dialog.show();
            return;
        }
    }

    /**
     * Dismisses the dialog that is up; the next queued one follows.
     */
    public void dismiss() {
        if (current != null) {
            current.dismiss();
        }
    }

    private boolean isCurrentShowing() {
        return current != null && current.isShowing() && !isGone(current.getOwnerActivity());
    }

    private static boolean isGone(Activity owner) {
        return owner != null && (owner.isFinishing() || owner.isDestroyed());
    }
}
