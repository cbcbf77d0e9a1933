/*
 * Builds its form in code: a name field, a radio group with one button per LAYOUT_NAMES entry, and
 * one check box per SiteRepository site, tagged with its site key. The stored layout type is the
 * index of the checked button, so the order of LAYOUT_NAMES defines the values 0 to 3. In edit
 * mode, onCreate loads the group before building the form and fills the form afterwards. save
 * checks the name, its uniqueness and that at least one site is chosen, then updates the loaded
 * group or adds a new one and persists the repository.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.revo.android.revomobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds or edits a layout group: its name, the layout it opens in (1x1 to 4x4) and the sites it
 * holds. SITE_INFO_TYPE 0 adds a group, 1 edits the group SITE_INFO_SITEKEY names. Saving stores
 * it in SiteGroupRepository and returns RESULT_OK.
 */
public class SiteGroupInfoActivity extends BaseActivity {
    private static final String TAG = "SiteGroupInfoActivity";

    /**
     * The array index is the stored layout type: 0 is 1x1 and 3 is 4x4.
     */
    private static final int[] LAYOUT_NAMES = {
            R.string.RS_LAYOUT_1X1, R.string.RS_LAYOUT_2X2, R.string.RS_LAYOUT_3X3, R.string.RS_LAYOUT_4X4
    };

    /**
     * Stays null in add mode; save and onCreate branch on this.
     */
    private SiteGroup editedGroup = null;

    private EditText nameField;
    private RadioGroup layoutGroup;
    private final List<CheckBox> siteBoxes = new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // Missing extras are treated as add mode.
        int infoType = (extras != null) ? extras.getInt("SITE_INFO_TYPE", 0) : 0;
        if (infoType == 1) {
            // When no group matches the key, the screen closes with no result set.
            editedGroup = SiteGroupRepository.getInstance().getGroup(extras.getString("SITE_INFO_SITEKEY"));
            if (editedGroup == null) {
                finish();
                return;
            }
        }

        setTitle(editedGroup != null ? R.string.EDIT : R.string.RS_LAYOUT);
        buildLayout();

        if (editedGroup != null) {
            nameField.setText(editedGroup.getName());
            // Stored values outside 0 to 3 are clamped, so 5 selects 4x4 and -1 selects 1x1.
            int layoutType = Math.max(0, Math.min(LAYOUT_NAMES.length - 1, editedGroup.getLayoutType()));
            layoutGroup.check(layoutGroup.getChildAt(layoutType).getId());
            for (CheckBox box : siteBoxes) {
                // Keys are matched against each box's site-key tag. Keys with no box, because the
                // site is not in SiteRepository, are not rebuilt by save and so are dropped.
                box.setChecked(editedGroup.getSiteKeys().contains(box.getTag()));
            }
        } else {
            layoutGroup.check(layoutGroup.getChildAt(0).getId());
        }
    }

    private void buildLayout() {
        LinearLayout layout = FormLayout.createLayout(this);

        nameField = FormLayout.addField(this, layout, R.string.RS_GROUP_NAME, InputType.TYPE_CLASS_TEXT);

        TextView layoutLabel = new TextView(this);
        layoutLabel.setText(R.string.RS_LAYOUT);
        layout.addView(layoutLabel);

        layoutGroup = new RadioGroup(this);
        layoutGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (int nameResId : LAYOUT_NAMES) {
            RadioButton button = new RadioButton(this);
            // Each button needs a real id so that check(id) and getCheckedRadioButtonId can find
            // it.
            button.setId(View.generateViewId());
            button.setText(nameResId);
            layoutGroup.addView(button);
        }
        layout.addView(layoutGroup);

        TextView sitesLabel = new TextView(this);
        sitesLabel.setText(R.string.RS_GROUP_SITES);
        layout.addView(sitesLabel);

        for (SiteInfo site : SiteRepository.getInstance().getSites()) {
            CheckBox box = new CheckBox(this);
            box.setText(site.getName());
            box.setTag(site.getSiteKey());
            siteBoxes.add(box);
            layout.addView(box);
        }

        FormLayout.addButtons(this, layout, R.string.SAVE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        FormLayout.setContent(this, layout);
    }

    private void save() {
        String name = nameField.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, R.string.RS_ENTER_SITE_NAME, Toast.LENGTH_SHORT).show();
            return;
        }

        // A group is also looked up by the typed name here. Finding the edited group itself is
        // allowed, so saving it under its own name passes.
        SiteGroup sameName = SiteGroupRepository.getInstance().getGroup(name);
        if (sameName != null && sameName != editedGroup) {
            Toast.makeText(this, R.string.DUPLICATE_SITE_DESCRIPTION_EXISTS, Toast.LENGTH_SHORT).show();
            return;
        }

        List<String> siteKeys = new ArrayList<String>();
        for (CheckBox box : siteBoxes) {
            if (box.isChecked()) {
                siteKeys.add((String) box.getTag());
            }
        }
        // A group must hold at least one site.
        if (siteKeys.isEmpty()) {
            Toast.makeText(this, R.string.RS_SELECT_SITES, Toast.LENGTH_SHORT).show();
            return;
        }

        // Converts the checked id to a child index. With nothing checked, the id is -1,
        // findViewById gives null and indexOfChild gives -1, which the fallback turns into 0.
        int layoutType = layoutGroup.indexOfChild(layoutGroup.findViewById(layoutGroup.getCheckedRadioButtonId()));
        if (layoutType < 0) {
            layoutType = 0;
        }

        if (editedGroup != null) {
            // In edit mode, the loaded group is changed through its setters; only a new group goes
            // through addGroup.
            editedGroup.setName(name);
            editedGroup.setLayoutType(layoutType);
            editedGroup.setSiteKeys(siteKeys);
        } else {
            SiteGroupRepository.getInstance().addGroup(new SiteGroup(name, layoutType, siteKeys));
        }

        // Runs after either branch, so both edits and additions are persisted before the screen
        // returns.
        SiteGroupRepository.getInstance().save(this);

        setResult(RESULT_OK);
        finish();
    }
}
