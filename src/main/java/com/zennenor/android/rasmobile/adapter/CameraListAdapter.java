/*
 * Lists MainApp's cameras as centered text rows with their titles. getCount asks MainApp each
 * time, so the list follows its current camera count. Tapping a row selects that camera in MainApp
 * and closes the dialog MainApp holds.
 */
package com.zennenor.android.rasmobile.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.util.StringManager;
import com.revo.android.revomobile.R;

/**
 * Camera List adapter
 */
public class CameraListAdapter extends BaseAdapter {
    private final static boolean DEBUG_LOG  = false;
    private final static String  TAG = "CameraListAdapter";

    private Context              mContext;

    public CameraListAdapter(Context c) {
        mContext = c;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return MainApp.getCountOfCamera();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView button = null;
        if (convertView == null) {
            // New rows fill the list's width and wrap their content in height.
            button =  new TextView(mContext, null, android.R.style.Widget_TextView);

            button.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            // The view id carries the camera index (a reused row gets its new one below); the click
            // handler reads it back as the camera number to select.
            button.setId(position);
            button.setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedCamera = v.getId();
                    // Called directly on the click thread; nothing in this adapter redraws the
                    // screen afterwards.
                    MainApp.setSelectedCamera(selectedCamera);
                    MainApp.hideDialog();
                }
            });
        } else {
            button = (TextView) convertView;
            button.setId(position);
        }

        String camera_title;
        // A NullPointerException from the title lookup falls back to the generic CAM text.
        try {
            camera_title = MainApp.getCameraTitle(position);
        } catch (NullPointerException e) {
            camera_title = StringManager.getString(R.string.CAM);
        } finally {
        }

        button.setText(camera_title);
        button.setGravity(Gravity.CENTER);

        return button;
    }
}
