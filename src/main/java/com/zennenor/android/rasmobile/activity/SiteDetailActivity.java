/*
 * Shows one saved site's settings read-only as a scrolling column of two-line items separated by
 * thin rulers. onCreate builds each item with a fixed id and sets its label line, and onResume
 * then fills the value lines from the shared site list at the index carried in the launching
 * intent. retrieveSiteInfo finds the items again by those same ids, so the ids used when building
 * and when filling must stay matched. The options menu either opens the site manager in edit mode
 * for the same index or, after the user confirms, deletes that entry from the shared list and goes
 * back.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.SiteInfo;
import com.zennenor.android.rasmobile.util.MetricUtil;
import com.zennenor.android.rasmobile.util.ResIdCacher;
import com.zennenor.android.rasmobile.widget.IDIS_TwoLineListItemEx;
import com.revo.android.revomobile.R;

public class SiteDetailActivity extends Activity {
    private static final String TAG = "SiteDetailActivity";
    private static final boolean DEBUG_LOG = false;

    // id for the option menu item
    private static final int OPTION_MENU_ITEM_ID_EDIT = 1000;
    private static final int OPTION_MENU_ITEM_ID_DELETE = 1010;

    // id for the view's item
    private static final int SCROLLVIEW_ID = 70;                 // a root layout
    /**
     * View ids let retrieveSiteInfo find each item with findViewById, so every id must be unique
     * within this hierarchy.
     */
    private static final int LINEARLAYOUT_ID = 80;               // a sub root layout of the scrollview
    private static final int ITEM_NAME_ID = 100;
    private static final int ITEM_ADDRESS_ID = 110;
    private static final int ITEM_PORT_ID = 120;
    private static final int ITEM_USEDVRNS_ID = 130;
    private static final int ITEM_USERID_ID = 140;
    private static final int ITEM_PASSWORD_ID = 150;

    private SiteInfo mSiteInfo = null;
    /**
     * Index into AppBaseActivity.getSiteList() for the site being shown; -1 until read from the
     * intent, and set back to -1 once the site is deleted.
     */
    private int mSelectedItemIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSiteInfo = new SiteInfo();

        // The root is a ScrollView so the column can scroll on short screens; a ScrollView takes a
        // single child, so every item goes into ll_main instead.
        ScrollView scrollview = new ScrollView(this);
        scrollview.setId(SCROLLVIEW_ID);
        scrollview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(scrollview);

        LinearLayout ll_main = new LinearLayout(this);
        ll_main.setId(LINEARLAYOUT_ID);
        // FrameLayout.LayoutParams because the parent is a ScrollView, with height WRAP_CONTENT so
        // the column can grow taller than the screen and scroll.
        ll_main.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_main.setOrientation(LinearLayout.VERTICAL);
        scrollview.addView(ll_main);

        // ------------------------------------
        // read only items (description)
        // ------------------------------------

        IDIS_TwoLineListItemEx description_item = new IDIS_TwoLineListItemEx(this);
        // Text1 holds the fixed label set here; text2, the value line, stays empty until
        // retrieveSiteInfo fills it on resume.
        description_item.setId(ITEM_NAME_ID);
        description_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        description_item.getText1().setText(getString(R.string.DESCRIPTION));
        ll_main.addView(description_item);

        // draw a basic horizontal ruler
        drawRuler(ll_main);

        // ------------------------------------
        // read only items (address)
        // ------------------------------------

        IDIS_TwoLineListItemEx address_item = new IDIS_TwoLineListItemEx(this);
        address_item.setId(ITEM_ADDRESS_ID);
        address_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        address_item.getText1().setText(getString(R.string.ADDRESS));
        ll_main.addView(address_item);

        // draw a basic horizontal ruler
        drawRuler(ll_main);

        // ------------------------------------
        // read only items (port)
        // ------------------------------------

        IDIS_TwoLineListItemEx port_item = new IDIS_TwoLineListItemEx(this);
        port_item.setId(ITEM_PORT_ID);
        port_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        port_item.getText1().setText(getString(R.string.PORT));
        ll_main.addView(port_item);

        // draw a basic horizontal ruler
        drawRuler(ll_main);

        // ------------------------------------
        // read only items (use dvrns)
        // ------------------------------------

        IDIS_TwoLineListItemEx use_dvrns_item = new IDIS_TwoLineListItemEx(this);
        use_dvrns_item.setId(ITEM_USEDVRNS_ID);
        use_dvrns_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        use_dvrns_item.getText1().setText(getString(R.string.USEDVRNS));
        ll_main.addView(use_dvrns_item);

        // draw a basic horizontal ruler
        drawRuler(ll_main);

        // ------------------------------------
        // read only items (user id)
        // ------------------------------------

        IDIS_TwoLineListItemEx userid_item = new IDIS_TwoLineListItemEx(this);
        userid_item.setId(ITEM_USERID_ID);
        userid_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        userid_item.getText1().setText(getString(R.string.USERID));
        ll_main.addView(userid_item);

        // draw a basic horizontal ruler
        drawRuler(ll_main);

        // ------------------------------------
        // read only items (password)
        // ------------------------------------

        IDIS_TwoLineListItemEx password_item = new IDIS_TwoLineListItemEx(this);
        password_item.setId(ITEM_PASSWORD_ID);
        password_item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        password_item.getText1().setText(getString(R.string.PASSWORD));
        ll_main.addView(password_item);

        // draw a basic horizontal ruler
        drawRuler(ll_main);

        // a bundle
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, or getExtras returns null and this call throws;
        // if the key is absent, getInt returns 0 and the first site is shown.
        mSelectedItemIndex = bundle.getInt(getString(R.string.BUNDLE_PARAM_SELECTED_ITEM_INDEX));
        if (mSelectedItemIndex < 0 || mSelectedItemIndex >= AppBaseActivity.getSiteList().size()) {
        }

        //
        // title
        //
        setTitle(getString(R.string.DETAILS));
    }

    /**
     * Values are read from the list on every resume rather than once in onCreate, so the screen
     * reflects the list's state each time it comes back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        // retrieve site info by index and show it on the screen
        retrieveSiteInfo(mSelectedItemIndex);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // add option edit menu item
        MenuItem menuItem = menu.add(0, OPTION_MENU_ITEM_ID_EDIT, 0, R.string.EDIT);
        menuItem.setIcon(R.drawable.option_menu_item_edit);

        // add option delete menu item
        menuItem = menu.add(0, OPTION_MENU_ITEM_ID_DELETE, 0, R.string.DELETE);
        menuItem.setIcon(R.drawable.option_menu_item_delete);

        // The two items are added before delegating, and the superclass result decides whether the
        // menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case OPTION_MENU_ITEM_ID_EDIT:      // edit an item
                Bundle bundle = new Bundle();
                // The manager receives edit mode together with the current index, so it works on
                // the same list entry that this screen displays.
                bundle.putInt(getString(R.string.BUNDLE_PARAM_SITE_MANAGE_MODE), SiteManagerActivity.SITE_MANAGE_MODE_EDIT);
                bundle.putInt(getString(R.string.BUNDLE_PARAM_SELECTED_ITEM_INDEX), mSelectedItemIndex);
                Intent myIntent = new Intent(SiteDetailActivity.this, SiteManagerActivity.class);
                myIntent.putExtras(bundle);
                startActivity(myIntent);

                processed = true;
                break;
            case OPTION_MENU_ITEM_ID_DELETE:

                // delete menu clicked. show alert dialog and wait for confirmation from user.

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(R.string.DELETE_SITE);
                alert.setMessage(getString(R.string.ARE_YOU_SURE_YOU_WANT_TO_REMOVE_THIS_SITE));
                // On OK the entry at the current index is removed from the shared list, the index
                // is cleared to -1, and the screen goes back, so it no longer shows a deleted
                // site.
                alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // remove selected item from the site list.
                        AppBaseActivity.getSiteList().delete(mSelectedItemIndex);

                        // reset selected index of site list
                        mSelectedItemIndex = -1;

                        // close the dialog.
                        dialog.dismiss();

                        // go back
                        onBackPressed();
                    }
                });
                // Cancel only closes the dialog and leaves the list and the index unchanged.
                alert.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // close the dialog.
                        dialog.dismiss();
                    }
                });
                // show returns at once, so the item counts as handled before the user answers; any
                // deletion happens later in the OK callback.
                alert.show();

                processed = true;
                break;
            default:
                // Ids not defined here fall through to the superclass, which decides whether they
                // were handled.
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    /**
     * Adds a full-width ruler to the end of vg, so it must be called right after each item to
     * place it between rows.
     */
    private void drawRuler(ViewGroup vg) {
        View ruler = new View(this);

        // A result of -1 means the named divider drawable was not found, and the platform's dark
        // divider is used instead.
        int divider_id = ResIdCacher.getResId("divider_horizontal_dark_opaque");
        if (divider_id != -1) {
            ruler.setBackgroundResource(divider_id);
        }
        else {
            ruler.setBackgroundResource(android.R.drawable.divider_horizontal_dark);
        }

        // MetricUtil turns 1.0 into a pixel count for the ruler's height.
        int minHeight = MetricUtil.getPixelsFromDIP(1.0f);
        ruler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, minHeight));
        vg.addView(ruler);
    }

    /**
     * Gets the site at siteInfoIndex from the shared list and writes its fields into the value
     * lines. Each lookup is nested inside the previous null check, so if one item is not found, it
     * and every item after it keep empty value lines; for example, a missing port item also leaves
     * the use-dvrns, user id and password lines blank.
     */
    private void retrieveSiteInfo(int siteInfoIndex) {
        SiteInfo si = AppBaseActivity.getSiteList().get(siteInfoIndex);

        // item: name
        IDIS_TwoLineListItemEx name_item = (IDIS_TwoLineListItemEx) findViewById(ITEM_NAME_ID);
        if (name_item != null) {
            name_item.getText2().setText(si.getSiteName());

            // item: address
            IDIS_TwoLineListItemEx address_item = (IDIS_TwoLineListItemEx) findViewById(ITEM_ADDRESS_ID);
            if (address_item != null) {
                address_item.getText2().setText(si.getAddress());

                // item: port
                IDIS_TwoLineListItemEx port_item = (IDIS_TwoLineListItemEx) findViewById(ITEM_PORT_ID);
                if (port_item != null) {
                    // String.valueOf turns the port into text; an int passed straight to setText
                    // would be read as a string resource id instead.
                    port_item.getText2().setText(String.valueOf(si.getPort()));

                    // item: use dvrns
                    IDIS_TwoLineListItemEx use_dvrns_item = (IDIS_TwoLineListItemEx)findViewById(ITEM_USEDVRNS_ID);
                    if (use_dvrns_item != null) {
                        // Here the int overload is intended: the flag picks the YES or NO string
                        // resource.
                        use_dvrns_item.getText2().setText((si.getUseDvrns()) ? R.string.YES : R.string.NO);

                        // item: userid
                        IDIS_TwoLineListItemEx userid_item = (IDIS_TwoLineListItemEx)findViewById(ITEM_USERID_ID);
                        if (userid_item != null) {
                            userid_item.getText2().setText(si.getUserId());

                            // item: password
                            IDIS_TwoLineListItemEx password_item = (IDIS_TwoLineListItemEx)findViewById(ITEM_PASSWORD_ID);
                            if (password_item != null) {
                                // The stored password is never shown; the same fixed mask appears
                                // whatever its length, even when it is empty.
                                password_item.getText2().setText("********");
                            }
                        }
                    }
                }
            }
        }
    }
}
