/*
 * Shows the banner drawable full screen, fitted and centred on black. The screen closes with
 * RESULT_OK whether the user taps the image or presses Back, so the caller sees the same result
 * either way.
 */
package com.zennenor.android.rasmobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.revo.android.revomobile.R;

/**
 * Shows the notice image over the site list; a tap or Back closes it with RESULT_OK.
 */
public class NoticeImageActivity extends BaseActivity {
    private static final String TAG = "NoticeImageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.banner);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        setContentView(imageView);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, because super finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
