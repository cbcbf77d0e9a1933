/*
 * Builds a sign-in form in code and, when the button is tapped, runs NsokManager's login on a new
 * thread. It then returns to the UI thread to re-enable the button and either shows a failure
 * toast or opens BaseActivity's home screen class and finishes.
 */
package com.zennenor.android.rasmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennenor.android.rasmobile.redx.NsokManager;
import com.revo.android.revomobile.R;

/**
 * The NSOK build's sign-in screen: user ID and password, signed in through NsokManager off the
 * UI thread. On success it opens the home screen (the site list) and closes.
 */
public class NSOKLoginActivity extends BaseActivity {
    private static final String TAG = "NSOKLoginActivity";

    private EditText userIdField;
    private EditText passwordField;
    private Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.RS_LOGIN);

        LinearLayout layout = FormLayout.createLayout(this);

        userIdField = FormLayout.addField(this, layout, R.string.USERID, InputType.TYPE_CLASS_TEXT);
        // The password variation masks the typed characters.
        passwordField = FormLayout.addField(this, layout, R.string.PASSWORD, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        loginButton = new Button(this);
        loginButton.setText(R.string.RS_LOGIN);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        layout.addView(loginButton);

        setContentView(layout);
    }

    private void login() {
        // The user ID is trimmed but the password is not, so spaces in a password reach the login
        // exactly as typed.
        final String userId = userIdField.getText().toString().trim();
        final String password = passwordField.getText().toString();

        // The button stays disabled until the result comes back, so repeated taps cannot start
        // overlapping logins.
        loginButton.setEnabled(false);
        new Thread() {
            @Override
            public void run() {
                // The login call blocks, so it runs off the UI thread; userId and password were
                // read from the fields before the thread started.
                final boolean success = NsokManager.getInstance().login(userId, password);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The button is re-enabled on both outcomes, so a failed attempt can be
                        // retried.
                        loginButton.setEnabled(true);
                        if (!success) {
                            Toast.makeText(NSOKLoginActivity.this, R.string.LOGIN_FAILED, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // finish() drops this screen from the back stack, so Back from the home
                        // screen does not lead back to sign-in.
                        startActivity(new Intent(NSOKLoginActivity.this, BaseActivity.getHomeActivityClass()));
                        finish();
                    }
                });
            }
        }.start();
    }
}
