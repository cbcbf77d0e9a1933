/*
 * Builds and shows a single-choice list of grid pages, directly rather than through DialogManager.
 * Each row is labelled with its page number and the names of the cameras on that page, and the
 * current pane's page is checked. A choice closes the dialog and reports the page together with
 * the panes-per-page count it used. The Cancel button and a back press or outside tap each report
 * onCanceled.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.revo.android.revomobile.R;

/**
 * Lets the user pick a page of the video grid: each page is listed with the names of its
 * cameras, the current one checked.
 */
public class PaneSelectDialog {

    public interface Listener {
        void onCanceled();

        /** The chosen page, and the number of panes per page. */
        void onSelected(int page, int panesPerPage);
    }

    public static void show(Context context, int currentPane, final int panesPerPage, String[] cameraNames,
            final Listener listener) {
        // A panesPerPage of zero or less counts as one, which keeps the divisions below from
        // dividing by zero; this clamped value is also the one reported back.
        final int perPage = Math.max(1, panesPerPage);
        int cameras = cameraNames == null ? 0 : cameraNames.length;
        // This is ceiling division with at least one page: 10 cameras at 4 per page give (10 + 3)
        // / 4 = 3 pages, and no cameras still give one empty page.
        int pages = Math.max(1, (cameras + perPage - 1) / perPage);
        String[] items = new String[pages];
        for (int page = 0; page < pages; page++) {
            StringBuilder text = new StringBuilder(context.getString(R.string.RS_PAGE)).append(' ').append(page + 1);
            for (int i = page * perPage; i < Math.min(cameras, (page + 1) * perPage); i++) {
                // The first camera on a page follows a colon and the rest follow commas, giving a
                // row such as "<page label> 2: A, B".
                text.append(i == page * perPage ? ": " : ", ").append(cameraNames[i]);
            }
            items[page] = text.toString();
        }
        // The checked row is the current pane's page, clamped to the pages that exist: at 4 per
        // page, pane 9 checks row 2, and a pane past the last page checks the last row.
        new AlertDialog.Builder(context)
                .setSingleChoiceItems(items, Math.min(pages - 1, Math.max(0, currentPane / perPage)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listener.onSelected(which, perPage);
                            }
                        })
                .setNegativeButton(R.string.RS_CANCEL, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCanceled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCanceled();
                    }
                })
                .show();
    }
}
