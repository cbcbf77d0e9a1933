/*
 * Builds a delete form and deletes what the user checks after a Yes in a confirmation dialog.
 * onCreate picks the mode from the OLDER_VERSION extra: a check box per stored site and group, or
 * a multiple-choice list of the older sites. Both modes share one Delete listener, which leads to
 * confirmDelete and then deleteChecked. A non-null olderList is what tells those later steps which
 * store to act on.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.SiteList;
import com.zennenor.android.rasmobile.adapter.DeleteSiteListAdapter;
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
 * Opened from the older menu (extra AppBaseActivity.OLDER_VERSION), it lists and deletes the
 * older version's sites instead.
 */
public class DeleteSiteActivity extends BaseActivity {
    private static final String TAG = "DeleteSiteActivity";

    /**
     * Each box carries its HostInfo as its tag, which deleteChecked reads back; the list stays
     * empty in the older mode.
     */
    private final List<CheckBox> boxes = new ArrayList<CheckBox>();
    /**
     * Set only by buildOlderLayout, so it is null in the main mode.
     */
    private ListView olderList;
    private final View.OnClickListener deleteAction = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmDelete();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.RS_DELETE_SITE);
        // Returns before the repositories load, so the older mode never touches the main-version
        // stores.
        if (getIntent().getBooleanExtra(AppBaseActivity.OLDER_VERSION, false)) {
            buildOlderLayout();
            return;
        }

        // the older screens never load the main-version stores
        SiteRepository.getInstance().load(this);
        SiteGroupRepository.getInstance().load(this);

        buildLayout();
    }

    private void buildLayout() {
        LinearLayout layout = FormLayout.createLayout(this);

        // A copy, so adding the groups does not change the repository's own list; sites come
        // first, then groups.
        List<HostInfo> hosts = new ArrayList<HostInfo>(SiteRepository.getInstance().getSites());
        hosts.addAll(SiteGroupRepository.getInstance().getGroups());

        // With nothing stored, the form shows this message and the Delete button is disabled
        // below.
        if (hosts.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText(R.string.RS_NO_SITE_EXISTS);
            layout.addView(empty);
        }

        for (HostInfo host : hosts) {
            CheckBox box = new CheckBox(this);
            // Layout groups get the layout word appended, e.g. "Lobby (Layout)", so they can be
            // told apart from sites of the same name.
            if (host.getHostType() == HostInfo.HostType.LAYOUT) {
                box.setText(host.getName() + " (" + getString(R.string.RS_LAYOUT) + ")");
            } else {
                box.setText(host.getName());
            }
            box.setTag(host);
            boxes.add(box);
            layout.addView(box);
        }

        Button deleteButton = FormLayout.addButtons(this, layout, R.string.DELETE, deleteAction);
        deleteButton.setEnabled(!hosts.isEmpty());

        FormLayout.setContent(this, layout);
    }

    /** The older sites as checkable rows, with the Delete/Cancel row below. */
    private void buildOlderLayout() {
        LinearLayout layout = FormLayout.createLayout(this);
        olderList = new ListView(this);
        olderList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        olderList.setAdapter(new DeleteSiteListAdapter(this, AppBaseActivity.getSiteList()));
        // A height of 0 with weight 1 lets the list fill the space above the button row; the list
        // scrolls itself, so no ScrollView is used.
        layout.addView(olderList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        FormLayout.addButtons(this, layout, R.string.DELETE, deleteAction);
        setContentView(layout);
    }

    private void confirmDelete() {
        // Combines both modes; with nothing checked the method returns without showing the dialog.
        boolean anyChecked = olderList != null && olderList.getCheckedItemCount() > 0;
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
        if (olderList != null) {
            SiteList sites = AppBaseActivity.getSiteList();
            SparseBooleanArray checked = olderList.getCheckedItemPositions();
            // Goes from the last position down, so deleting one row does not shift rows not yet
            // visited. With rows 1 and 3 checked out of 5, row 3 goes first and row 1 is still at
            // 1; going forward, the old row 3 would move to 2 after row 1 is deleted.
            for (int i = sites.size() - 1; i >= 0; i--) {
                if (checked.get(i)) {
                    sites.delete(i);
                }
            }
            // The old indices no longer match the shortened list, so the selection is cleared.
            AppBaseActivity.setSelectedItemIndex(-1);
            setResult(RESULT_OK);
            finish();
            return;
        }

        // Only site keys are gathered, because a deleted group is not referenced by other groups.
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
            // removeAll is true only when the group held a deleted key, so only those groups are
            // rewritten; e.g. keys [a, b, c] with b deleted become [a, c].
            if (keys.removeAll(deletedSites)) {
                group.setSiteKeys(keys);
            }
        }

        // Both stores are saved after all removals, so the groups and the sites are written in a
        // consistent state.
        SiteRepository.getInstance().save(this);
        SiteGroupRepository.getInstance().save(this);

        setResult(RESULT_OK);
        finish();
    }
}
