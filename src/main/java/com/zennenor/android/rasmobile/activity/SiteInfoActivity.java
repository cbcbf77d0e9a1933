/*
 * Collects a site's connection details in a form and, once they pass validation, writes them into
 * SiteRepository. onCreate reads the launch extras and picks the source that prefills the fields,
 * or none. It builds the form, then copies the source's values into it. save() rejects a blank
 * name or address, a port outside 1–65535, or a name that another site already uses. It then
 * updates the edited site in place or adds a new one, saves the repository and finishes with
 * RESULT_OK. When an edit renames a site, renameInGroups rewrites that name in every group's key
 * list and saves the groups too.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.revo.android.revomobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds, edits or registers a device site: its name, address, port, account and FEN use.
 * SITE_INFO_TYPE 0 adds a new site, 1 edits the site SITE_INFO_SITEKEY names, 2 adds the site an
 * incoming register link holds (TemporalSiteInfo). Saving stores it in SiteRepository and returns
 * RESULT_OK.
 */
public class SiteInfoActivity extends BaseActivity {
    private static final String TAG = "SiteInfoActivity";

    private SiteInfo editedSite = null;

    private EditText nameField;
    private EditText addressField;
    private EditText portField;
    private EditText userIdField;
    private EditText passwordField;
    private CheckBox fenBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Without extras the type is 0. Any value other than 1 or 2 behaves like 0 and opens an
        // empty form with the default port.
        int infoType = (extras != null) ? extras.getInt("SITE_INFO_TYPE", 0) : 0;

        SiteInfo source = null;
        if (infoType == 1) {
            // Type 1 can only come from non-null extras, so extras is safe to dereference here.
            // The site is looked up by its name key, and editedSite later decides whether save()
            // edits or adds.
            editedSite = SiteRepository.getInstance().findSite(extras.getString("SITE_INFO_SITEKEY"));
            if (editedSite == null) {
                // Leaving before buildLayout means the fields are never created. Nothing after
                // this point runs for the missing site.
                finish();
                return;
            }
            source = editedSite;
        } else if (infoType == 2) {
            // A register link only prefills the form. editedSite stays null, so the title is
            // NEW_SITE and saving adds a new site. A null result falls through to the default
            // port.
            source = TemporalSiteInfo.getInstance().getSiteInfo();
        }

        setTitle(editedSite != null ? R.string.EDIT : R.string.NEW_SITE);
        // Must run before the fields are filled, because it is what assigns nameField and the
        // other views.
        buildLayout();

        if (source != null) {
            nameField.setText(source.getName());
            addressField.setText(source.getAddress());
            portField.setText(String.valueOf(source.getPort()));
            userIdField.setText(source.getUserId());
            passwordField.setText(source.getPassword());
            fenBox.setChecked(source.usesFen());
        } else {
            portField.setText(String.valueOf(SiteInfo.DEFAULT_PORT));
        }
    }

    private void buildLayout() {
        LinearLayout layout = FormLayout.createLayout(this);

        nameField = FormLayout.addField(this, layout, R.string.RS_SITE_NAME, InputType.TYPE_CLASS_TEXT);
        addressField = FormLayout.addField(this, layout, R.string.ADDRESS, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        portField = FormLayout.addField(this, layout, R.string.PORT, InputType.TYPE_CLASS_NUMBER);
        userIdField = FormLayout.addField(this, layout, R.string.USERID, InputType.TYPE_CLASS_TEXT);
        passwordField = FormLayout.addField(this, layout, R.string.PASSWORD, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        fenBox = new CheckBox(this);
        fenBox.setText(R.string.RS_USE_FEN);
        layout.addView(fenBox);

        FormLayout.addButtons(this, layout, R.string.SAVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        FormLayout.setContent(this, layout);
    }

    private void save() {
        // Only the name and address are trimmed; the user id and password are saved exactly as
        // typed.
        String name = nameField.getText().toString().trim();
        String address = addressField.getText().toString().trim();

        if (name.length() == 0) {
            Toast.makeText(this, R.string.RS_ENTER_SITE_NAME, Toast.LENGTH_SHORT).show();
            return;
        }
        if (address.length() == 0) {
            Toast.makeText(this, R.string.RS_ENTER_ADDRESS, Toast.LENGTH_SHORT).show();
            return;
        }

        int port;
        try {
            // Empty text, non-digits and numbers too large for an int all throw here. They become
            // 0 so the range check below rejects them too, and "70000" parses but still fails that
            // check.
            port = Integer.parseInt(portField.getText().toString().trim());
        } catch (NumberFormatException e) {
            port = 0;
        }
        if (port < 1 || port > 65535) {
            Toast.makeText(this, R.string.INVALID_PORT, Toast.LENGTH_SHORT).show();
            return;
        }

        SiteInfo sameName = SiteRepository.getInstance().findSite(name);
        // The identity test lets an edited site keep its own name. Any other site found under the
        // same name blocks the save, and the form stays open.
        if (sameName != null && sameName != editedSite) {
            Toast.makeText(this, R.string.DUPLICATE_SITE_DESCRIPTION_EXISTS, Toast.LENGTH_SHORT).show();
            return;
        }

        String userId = userIdField.getText().toString();
        String password = passwordField.getText().toString();
        boolean useFen = fenBox.isChecked();

        if (editedSite != null) {
            // Read before setName overwrites it, so the groups can still be searched for the old
            // key.
            String oldName = editedSite.getName();
            editedSite.setName(name);
            editedSite.setAddress(address);
            editedSite.setPort(port);
            editedSite.setUserId(userId);
            editedSite.setPassword(password);
            editedSite.setUseFen(useFen);

            // the layout groups hold their sites by name
            if (!oldName.equals(name)) {
                renameInGroups(oldName, name);
            }
        } else {
            // Both new sites and prefilled register-link sites take this path. They get the form
            // values plus the fixed remaining arguments shown.
            SiteInfo site = SiteInfo.create(name, userId, password, address, "", useFen, port, -1, -1, -1, false, "");
            SiteRepository.getInstance().addSite(site);
        }

        // Persists both the edit path and the add path before the caller is told about success.
        SiteRepository.getInstance().save(this);

        // RESULT_OK is set only here. Every validation failure above returns with the activity
        // still open and no result set.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Each group's key list is copied, and the copy gets the first occurrence of oldName replaced.
     * The copy is handed back through setSiteKeys only when a match was found. The group
     * repository is saved even when no group held the name.
     */
    private void renameInGroups(String oldName, String newName) {
        for (SiteGroup group : SiteGroupRepository.getInstance().getGroups()) {
            List<String> keys = new ArrayList<String>(group.getSiteKeys());
            int index = keys.indexOf(oldName);
            if (index >= 0) {
                keys.set(index, newName);
                group.setSiteKeys(keys);
            }
        }
        SiteGroupRepository.getInstance().save(this);
    }
}
