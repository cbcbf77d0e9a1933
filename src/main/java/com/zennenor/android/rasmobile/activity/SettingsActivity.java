/*
 * Builds its form in code through FormLayout helpers, choosing one of two layouts in onCreate by
 * the OLDER_VERSION extra. The older path returns early, so the AppSession fill below never
 * touches the fields it leaves unset. In the current layout, the fields are created by buildLayout
 * before onCreate fills them from AppSession, so that order is required. save checks its input
 * first and writes nothing on a bad relay port; otherwise it writes every value to the session,
 * persists it and applies the code page to RCore at once.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.AppFeatures;
import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.Settings;
import com.zennenor.android.rasmobile.data.AppSession;
import com.zennenor.android.rasmobile.redx.NsokManager;
import com.zennenor.android.rasmobile.util.CodePageHelper;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.core.RCore;
import com.revo.android.revomobile.R;

import java.util.Arrays;

/**
 * The user settings kept in AppSession: the data-usage and exit warnings, the notice, the code
 * page, the idle timeout on a mobile network, the device name and the relay server, with the app
 * version below. Save stores them and returns RESULT_OK. In an NSOK build it also offers Log out,
 * which signs out and returns RESULT_OK, so the site list goes to the sign-in screen.
 * Opened from the older menu (extra AppBaseActivity.OLDER_VERSION), it edits the older version's
 * Settings instead: the code page and the DVRNS server address and port.
 */
public class SettingsActivity extends BaseActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * Set only by buildLayout, so in the older layout they stay null. codePageSpinner is the only
     * field both layouts create.
     */
    private CheckBox dataWarningBox;
    private CheckBox exitWarningBox;
    private CheckBox noticeBox;
    private Spinner codePageSpinner;
    private EditText idleTimeoutField;
    private EditText deviceNameField;
    private EditText relayServerField;
    private EditText relayPortField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.SETTINGS);
        // Returning here keeps the AppSession fill below from running against fields the older
        // layout never creates.
        if (getIntent().getBooleanExtra(AppBaseActivity.OLDER_VERSION, false)) {
            buildOlderLayout(AppBaseActivity.getSettings());
            return;
        }
        buildLayout();

        AppSession session = AppSession.getInstance();
        dataWarningBox.setChecked(session.isDataWarningEnabled());
        exitWarningBox.setChecked(session.isExitWarningEnabled());
        noticeBox.setChecked(session.isNoticeEnabled());
        // A spinner position is taken as a CodePage ordinal, here and in selectedCodePage, so
        // codePageNames must list the names in CodePage.values() order.
        codePageSpinner.setSelection(Arrays.asList(CodePage.values()).indexOf(CodePageHelper.currentCodePage()));
        idleTimeoutField.setText(String.valueOf(session.getIdleTimeoutMinutes()));
        deviceNameField.setText(session.getDeviceName());
        relayServerField.setText(session.getRelayServer());
        // A port of 0 or less shows as an empty field, matching save, which stores 0 when no relay
        // server is given.
        relayPortField.setText(session.getRelayServerPort() > 0 ? String.valueOf(session.getRelayServerPort()) : "");
    }

    private void buildLayout() {
        LinearLayout layout = FormLayout.createLayout(this);
        // The form's own top padding is reused as the vertical padding of the version line.
        int padding = layout.getPaddingTop();

        dataWarningBox = addCheckBox(layout, getString(R.string.RS_DATA_USAGE_WARNING_TITLE));
        exitWarningBox = addCheckBox(layout, getString(R.string.RS_EXIT_WARNING));
        noticeBox = addCheckBox(layout, getString(R.string.RS_NOTICE));
        // The notice box is still created, loaded and saved when hidden, so its stored value is
        // written back unchanged.
        noticeBox.setVisibility(AppFeatures.AppSettings.supportsNoticeImage() ? View.VISIBLE : View.GONE);

        addCodePageSpinner(layout);

        idleTimeoutField = FormLayout.addField(this, layout, R.string.RS_IDLE_TIMEOUT, InputType.TYPE_CLASS_NUMBER);
        deviceNameField = FormLayout.addField(this, layout, R.string.RS_DEVICE_NAME, InputType.TYPE_CLASS_TEXT);
        relayServerField = FormLayout.addField(this, layout, R.string.RS_RELAY_SERVER, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        relayPortField = FormLayout.addField(this, layout, R.string.PORT, InputType.TYPE_CLASS_NUMBER);

        TextView version = new TextView(this);
        version.setText(AppInfo.getVersionInfo(true));
        version.setPadding(0, padding, 0, padding);
        layout.addView(version);

        FormLayout.addButtons(this, layout, R.string.SAVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        // Log out returns RESULT_OK at once, without saving any edits made on this form.
        if (AppFeatures.DisplayFeatures.isNsokMode()) {
            Button logoutButton = new Button(this);
            logoutButton.setText(R.string.RS_LOGOUT);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NsokManager.getInstance().logout();
                    setResult(RESULT_OK);
                    finish();
                }
            });
            layout.addView(logoutButton);
        }

        FormLayout.setContent(this, layout);
    }

    /** The older Settings' code page and DVRNS server; Save sets them through Settings' own setters. */
    private void buildOlderLayout(final Settings settings) {
        LinearLayout layout = FormLayout.createLayout(this);
        addCodePageSpinner(layout);
        // The older settings keep a raw code page value, which is mapped to its enum and then to
        // its ordinal to pick the spinner row.
        codePageSpinner.setSelection(CodePage.fromCodePage(settings.getCodepage()).ordinal());
        final EditText addressField = FormLayout.addField(this, layout, R.string.DVRNS_ADDRESS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressField.setText(settings.getDvrnsAddress());
        final EditText portField = FormLayout.addField(this, layout, R.string.PORT, InputType.TYPE_CLASS_NUMBER);
        portField.setText(String.valueOf(settings.getDvrnsPort()));

        FormLayout.addButtons(this, layout, R.string.SAVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid port leaves the screen open with the toast from readPort and changes
                // nothing.
                int port = readPort(portField);
                if (port < 0) {
                    return;
                }
                // The address is trimmed but not checked, so an empty address is stored as given.
                settings.setDvrns(addressField.getText().toString().trim(), port);
                settings.setCodepage(selectedCodePage().value());
                setResult(RESULT_OK);
                finish();
            }
        });
        FormLayout.setContent(this, layout);
    }

    private void addCodePageSpinner(LinearLayout layout) {
        addLabel(layout, R.string.RS_CODE_PAGE);
        codePageSpinner = new Spinner(this);
        ArrayAdapter<String> codePages = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                CodePageHelper.codePageNames());
        codePages.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        codePageSpinner.setAdapter(codePages);
        layout.addView(codePageSpinner);
    }

    private CodePage selectedCodePage() {
        // With no row selected, getSelectedItemPosition gives -1, which the max turns into the
        // first code page.
        return CodePage.values()[Math.max(0, codePageSpinner.getSelectedItemPosition())];
    }

    private CheckBox addCheckBox(LinearLayout layout, String text) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        layout.addView(box);
        return box;
    }

    private void addLabel(LinearLayout layout, int labelResId) {
        TextView label = new TextView(this);
        label.setText(labelResId);
        layout.addView(label);
    }

    /**
     * Returns -1 for any text that isn't an integer, which every caller treats as invalid. For
     * example, " 30 " gives 30, while "" and "abc" give -1.
     */
    private static int parseNumber(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The field's port, or -1 after telling the user that it is no port. */
    private int readPort(EditText field) {
        int port = parseNumber(field.getText().toString());
        // Valid ports are 1 to 65535, so "0", "70000" and non-numbers are all rejected.
        if (port < 1 || port > 65535) {
            Toast.makeText(this, R.string.INVALID_PORT, Toast.LENGTH_SHORT).show();
            return -1;
        }
        return port;
    }

    private void save() {
        // An empty, non-numeric or negative timeout is stored as 0.
        int idleTimeout = parseNumber(idleTimeoutField.getText().toString());
        if (idleTimeout < 0) {
            idleTimeout = 0;
        }

        String relayServer = relayServerField.getText().toString().trim();
        int relayPort = 0;
        // The port is checked only when a server is given. With an empty server, port 0 is stored
        // and the port field is ignored.
        if (relayServer.length() > 0) {
            relayPort = readPort(relayPortField);
            if (relayPort < 0) {
                // Returning before any setter runs means a bad port saves nothing at all.
                return;
            }
        }

        CodePage codePage = selectedCodePage();

        AppSession session = AppSession.getInstance();
        session.setDataWarningEnabled(dataWarningBox.isChecked());
        session.setExitWarningEnabled(exitWarningBox.isChecked());
        session.setNoticeEnabled(noticeBox.isChecked());
        session.setCodePage(codePage.value());
        session.setIdleTimeoutMinutes(idleTimeout);
        session.setDeviceName(deviceNameField.getText().toString().trim());
        session.setRelayServer(relayServer, relayPort);
        // The setters above only change the session; this call persists them.
        session.save(this);

        // Applies the chosen code page to the running core at once, not only to the stored
        // settings.
        RCore.getInstance().setCodePage(codePage);

        setResult(RESULT_OK);
        finish();
    }
}
