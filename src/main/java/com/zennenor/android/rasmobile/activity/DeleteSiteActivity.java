package com.zennenor.android.rasmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.data.HostInfo;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupRepository;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRepository;
import com.revo.android.revomobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored sites and layout groups with a check box each and deletes the checked ones
 * after a confirmation, then returns RESULT_OK. A deleted site is also taken out of the groups.
 * It takes no extras, so both the site list and the older menu open it.
 */
public class DeleteSiteActivity extends BaseActivity {
    private static final String TAG = "DeleteSiteActivity";

    private final List<CheckBox> boxes = new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.RS_DELETE_SITE);

        // the older screens never load the main-version stores
        SiteRepository.getInstance().load(this);
        SiteGroupRepository.getInstance().load(this);

        buildLayout();
    }

    private void buildLayout() {
        LinearLayout layout = FormLayout.createLayout(this);

        List<HostInfo> hosts = new ArrayList<HostInfo>(SiteRepository.getInstance().getSites());
        hosts.addAll(SiteGroupRepository.getInstance().getGroups());

        if (hosts.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.RS_NO_SITE_EXISTS);
            layout.addView(empty);
        }

        for (HostInfo host : hosts) {
            CheckBox box = new CheckBox(this);
            if (host.getHostType() == HostInfo.HostType.LAYOUT) {
                box.setText(host.getName() + " (" + getString(R.string.RS_LAYOUT) + ")");
            } else {
                box.setText(host.getName());
            }
            box.setTag(host);
            boxes.add(box);
            layout.addView(box);
        }

        Button deleteButton = FormLayout.addButtons(this, layout, R.string.DELETE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
        deleteButton.setEnabled(!hosts.isEmpty());

        FormLayout.setContent(this, layout);
    }

    private void confirmDelete() {
        boolean anyChecked = false;
        for (CheckBox box : boxes) {
            anyChecked |= box.isChecked();
        }
        if (!anyChecked) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(R.string.RS_DELETE_SITE)
                .setMessage(R.string.ARE_YOU_SURE_YOU_WANT_TO_REMOVE_THIS_SITE)
                .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteChecked();
                    }
                })
                .setNegativeButton(R.string.NO, null)
                .show();
    }

    private void deleteChecked() {
        List<String> deletedSites = new ArrayList<String>();
        for (CheckBox box : boxes) {
            if (!box.isChecked()) {
                continue;
            }
            HostInfo host = (HostInfo) box.getTag();
            if (host instanceof SiteGroup) {
                SiteGroupRepository.getInstance().removeGroup(host.getSiteKey());
            } else if (host instanceof SiteInfo) {
                SiteRepository.getInstance().removeSite(host.getSiteKey());
                deletedSites.add(host.getSiteKey());
            }
        }

        for (SiteGroup group : SiteGroupRepository.getInstance().getGroups()) {
            List<String> keys = new ArrayList<String>(group.getSiteKeys());
            if (keys.removeAll(deletedSites)) {
                group.setSiteKeys(keys);
            }
        }

        SiteRepository.getInstance().save(this);
        SiteGroupRepository.getInstance().save(this);

        setResult(RESULT_OK);
        finish();
    }
}
