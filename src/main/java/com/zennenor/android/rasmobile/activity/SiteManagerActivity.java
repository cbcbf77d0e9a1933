/*
 * A form screen for creating a new site entry or editing an existing one in the shared site list
 * from AppBaseActivity, with its view tree built in code. onCreate builds labelled rows for
 * description, DVRNS use, address, port, user id and password, plus a Save/Cancel bar, then reads
 * the mode and the selected index from the intent extras and fills the fields in edit mode. One
 * TextChangeMonitor watches the five text fields and, on every change, runs checkName,
 * checkAddress and checkPort to enable or disable Save. Save copies the fields into mSiteInfo and
 * either appends it to the list or replaces the selected entry, then leaves through onBackPressed,
 * which hides the keyboard first.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.AppBaseActivity;
import com.zennenor.android.rasmobile.SiteInfo;
import com.zennenor.android.rasmobile.SiteList;
import com.zennenor.android.rasmobile.util.MetricUtil;
import com.zennenor.android.rasmobile.util.ResIdCacher;
import com.zennenor.android.rasmobile.widget.IDIS_FlexibleItem;
import com.revo.android.revomobile.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to clicks on its own Save and Cancel buttons; onClick tells them apart by the fixed view
 * ids declared below.
 */
public class SiteManagerActivity extends Activity implements View.OnClickListener  {

	private static final String TAG = "SiteManagerActivity";
	private static final boolean DEBUG_LOG = false;
	
	/**
	 * Mode values the launching intent passes under BUNDLE_PARAM_SITE_MANAGE_MODE; ADD is 0, which
	 * is also what Bundle.getInt returns when the key is absent.
	 */
	public static final int SITE_MANAGE_MODE_ADD = 0;
	public static final int SITE_MANAGE_MODE_EDIT = 10;
	
	/**
	 * Replaced with a fresh SiteInfo in onCreate and filled only when Save is clicked; that same
	 * object is then handed to the site list.
	 */
	private SiteInfo mSiteInfo = null;
	/**
	 * Can be changed from EDIT back to ADD in onCreate when the selected index does not match any
	 * list entry; Save, checkName and the title all read the final value.
	 */
	private int mManageMode = SITE_MANAGE_MODE_ADD;
	
	/**
	 * Position of the entry being edited; it stays -1 in add mode. checkName compares it with each
	 * list position so that an entry's own name is not counted as a duplicate.
	 */
	private int mSelectedItemIndex = -1;
	
	
	/**
	 * Fixed ids given to the views built in code, so that findViewById can find them again in
	 * onClick and the check methods; they must stay distinct within this screen.
	 */
	private static final int SCROLLVIEW_ID = 70;
	private static final int BUTTON_SAVE_ID = 710;
	private static final int BUTTON_CANCEL_ID = 750;
	
	private static final int LAYOUT_DESCRIPTION_ID = 100;
	private static final int TEXTVIEW_DESCRIPTION_ID = 110;
	private static final int EDITTEXT_DESCRIPTION_ID = 150;

	private static final int LAYOUT_USEDVRNS_ID = 400;
	private static final int TEXTVIEW_USEDVRNS_ID = 410;
	private static final int CHECKBOX_USEDVRNS_ID = 450;
	
	private static final int LAYOUT_ADDRESS_ID = 200;
	private static final int TEXTVIEW_ADDRESS_ID = 210;
	private static final int EDITTEXT_ADDRESS_ID = 250;
	
	private static final int LAYOUT_PORT_ID = 300;
	private static final int TEXTVIEW_PORT_ID = 310;
	private static final int EDITTEXT_PORT_ID = 350;

	private static final int LAYOUT_USERID_ID = 500;
	private static final int TEXTVIEW_USERID_ID = 510;
	private static final int EDITTEXT_USERID_ID = 550;

	private static final int LAYOUT_PASSWORD_ID = 600;
	private static final int TEXTVIEW_PASSWORD_ID = 610;
	private static final int EDITTEXT_PASSWORD_ID = 650;
	
	private static final int LAYOUT_BUTTONS_ID = 700;
	

	
	/**
	 * Appends a full-width horizontal divider to the vertical form layout, used between the form
	 * rows.
	 */
	private void drawRuler(ViewGroup vg)
	{
		final int line_height_in_dip = 1;

		View ruler = new View(this);
		
        // A lookup by resource name; -1 means the name was not found, and the platform's
        // divider_horizontal_dark drawable is used in its place.
        int divider_id = ResIdCacher.getResId("divider_horizontal_dark_opaque");
        if ( divider_id != -1 )
        {
        	ruler.setBackgroundResource(divider_id);
        }
        else
        {
        	ruler.setBackgroundResource(android.R.drawable.divider_horizontal_dark);
        }
        // The one-dip thickness is converted to pixels by MetricUtil, so the line keeps the same
        // physical thickness on screens of any density.
        final int minHeight = MetricUtil.getPixelsFromDIP(line_height_in_dip);
        ruler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, minHeight));
		
        vg.addView(ruler);
	}
	
    /**
     * Builds the whole view tree in code, then reads the mode from the extras and presets the
     * fields. The presetting comes last because setText on a watched field already fires the
     * validation, and that needs every view in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mSiteInfo = new SiteInfo();
        
        // Created before any EditText, because every text row registers this single instance as
        // its TextWatcher.
        mTextChangeMonitor = new TextChangeMonitor();
        
        RelativeLayout toplevel_layout = new RelativeLayout(this);
        toplevel_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The root is a RelativeLayout so that the scrolling form can sit above a button bar that
        // is pinned to the bottom; those two rules are added after the bar is created.
        setContentView(toplevel_layout);   
        
		ScrollView scrollview = new ScrollView(this);
		scrollview.setId(SCROLLVIEW_ID);
		// This params object is kept in a local so that the ABOVE rule against the button bar can
		// be added to it later; a rule added to the same object still counts at layout time.
		RelativeLayout.LayoutParams scrollview_layout_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollview_layout_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		scrollview_layout_param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scrollview.setLayoutParams(scrollview_layout_param);
		toplevel_layout.addView(scrollview);
        
        
		LinearLayout ll_main = new LinearLayout(this);
		// A ScrollView holds one child, so every row and divider goes into this vertical
		// LinearLayout.
		ll_main.setId(9999);
		ll_main.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		ll_main.setOrientation(LinearLayout.VERTICAL);
		
		scrollview.addView(ll_main);
		
        	// Each row is a RelativeLayout-style item with a label on top and an input below it,
        	// the two linked by a BELOW rule on the label's id.
        	IDIS_FlexibleItem rl_description = new IDIS_FlexibleItem(this);
        	rl_description.setId(LAYOUT_DESCRIPTION_ID);
        	rl_description.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    		
    		TextView textview_description = new TextView(this, null, android.R.attr.textAppearanceMedium);
    		textview_description.setId(TEXTVIEW_DESCRIPTION_ID);
    		RelativeLayout.LayoutParams textview_param_description = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		textview_description.setLayoutParams(textview_param_description);
    		textview_param_description.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		textview_description.setText(getString(R.string.DESCRIPTION));
    		rl_description.addView(textview_description);
    		
    		EditText edittext_description = new EditText(this);
    		edittext_description.setId(EDITTEXT_DESCRIPTION_ID);
    		edittext_description.setSingleLine(true);
    		// Every change to the description reruns all three checks, which is how the
    		// duplicate-name toast and the Save state follow the user's typing.
    		edittext_description.addTextChangedListener(mTextChangeMonitor);
    		RelativeLayout.LayoutParams edittext_param_description = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		edittext_description.setLayoutParams(edittext_param_description);
    		edittext_param_description.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		edittext_param_description.addRule(RelativeLayout.BELOW, textview_description.getId());
    		
    		rl_description.addView(edittext_description);
    		
    		ll_main.addView(rl_description);
        
		
        drawRuler(ll_main);
        
        
        	// The DVRNS row puts its label on the left and its checkbox on the right, both centred
        	// vertically. The checkbox is not watched, so toggling it never changes whether Save
        	// is enabled.
        	IDIS_FlexibleItem rl_usedvrns = new IDIS_FlexibleItem(this);
        	rl_usedvrns.setId(LAYOUT_USEDVRNS_ID);
        	rl_usedvrns.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        	
    		TextView textview_usedvrns = new TextView(this, null, android.R.attr.textAppearanceMedium);
    		textview_usedvrns.setId(TEXTVIEW_USEDVRNS_ID);
    		RelativeLayout.LayoutParams textview_param_usedrns = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		textview_usedvrns.setLayoutParams(textview_param_usedrns);
    		textview_param_usedrns.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		textview_param_usedrns.addRule(RelativeLayout.CENTER_VERTICAL);
    		textview_usedvrns.setText(getString(R.string.USEDVRNS));
    		rl_usedvrns.addView(textview_usedvrns);
    		
    		CheckBox checkbox_usedvrns = new CheckBox(this);
    		checkbox_usedvrns.setId(CHECKBOX_USEDVRNS_ID);
    		RelativeLayout.LayoutParams checkbox_param_usedvrns = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		checkbox_usedvrns.setLayoutParams(checkbox_param_usedvrns);
    		checkbox_param_usedvrns.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		checkbox_param_usedvrns.addRule(RelativeLayout.CENTER_VERTICAL);
    		checkbox_usedvrns.setChecked(false);
    		rl_usedvrns.addView(checkbox_usedvrns);
    		
    		ll_main.addView(rl_usedvrns);
        
        
        drawRuler(ll_main);
		
        
        	IDIS_FlexibleItem rl_address = new IDIS_FlexibleItem(this);
        	rl_address.setId(LAYOUT_ADDRESS_ID);
        	rl_address.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    		
    		TextView textview_address = new TextView(this, null, android.R.attr.textAppearanceMedium);
    		textview_address.setId(TEXTVIEW_ADDRESS_ID);
    		RelativeLayout.LayoutParams textview_param_address = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		textview_address.setLayoutParams(textview_param_address);
    		textview_param_address.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		textview_address.setText(getString(R.string.ADDRESS));
    		rl_address.addView(textview_address);
    		
    		EditText edittext_address = new EditText(this);
    		edittext_address.setId(EDITTEXT_ADDRESS_ID);
    		edittext_address.setSingleLine(true);
    		edittext_address.addTextChangedListener(mTextChangeMonitor);
    		RelativeLayout.LayoutParams edittext_param_address = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		edittext_address.setLayoutParams(edittext_param_address);
    		edittext_param_address.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		edittext_param_address.addRule(RelativeLayout.BELOW, textview_address.getId());
    		rl_address.addView(edittext_address);
    		
    		ll_main.addView(rl_address);
		
        
        drawRuler(ll_main);
        
        
        	IDIS_FlexibleItem rl_port = new IDIS_FlexibleItem(this);
        	rl_port.setId(LAYOUT_PORT_ID);
        	rl_port.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    		
    		TextView textview_port = new TextView(this, null, android.R.attr.textAppearanceMedium);
    		textview_port.setId(TEXTVIEW_PORT_ID);
    		RelativeLayout.LayoutParams textview_param_port = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		textview_port.setLayoutParams(textview_param_port);
    		textview_param_port.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		textview_port.setText(getString(R.string.PORT));
    		rl_port.addView(textview_port);
    		
    		EditText edittext_port = new EditText(this);
    		edittext_port.setId(EDITTEXT_PORT_ID);
    		edittext_port.setSingleLine(true);
    		edittext_port.addTextChangedListener(mTextChangeMonitor);
    		// A number keyboard is requested for the port, but checkPort still parses the text and
    		// checks its range.
    		edittext_port.setInputType(InputType.TYPE_CLASS_NUMBER);
    		RelativeLayout.LayoutParams edittext_param_port = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		edittext_port.setLayoutParams(edittext_param_port);
    		edittext_param_port.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		edittext_param_port.addRule(RelativeLayout.BELOW, textview_port.getId());

    		rl_port.addView(edittext_port);
    		
    		ll_main.addView(rl_port);
        
        
        drawRuler(ll_main);
        
        
        	IDIS_FlexibleItem rl_userid = new IDIS_FlexibleItem(this);
        	rl_userid.setId(LAYOUT_USERID_ID);
        	rl_userid.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    		
    		TextView textview_userid = new TextView(this, null, android.R.attr.textAppearanceMedium);
    		textview_userid.setId(TEXTVIEW_USERID_ID);
    		RelativeLayout.LayoutParams textview_param_userid = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		textview_userid.setLayoutParams(textview_param_userid);
    		textview_param_userid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		textview_userid.setText(getString(R.string.USERID));
    		rl_userid.addView(textview_userid);
    		
    		EditText edittext_userid = new EditText(this);
    		edittext_userid.setId(EDITTEXT_USERID_ID);
    		edittext_userid.setSingleLine(true);
    		edittext_userid.addTextChangedListener(mTextChangeMonitor);
    		RelativeLayout.LayoutParams edittext_param_userid = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		edittext_userid.setLayoutParams(edittext_param_userid);
    		edittext_param_userid.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		edittext_param_userid.addRule(RelativeLayout.BELOW, textview_userid.getId());
    		
    		rl_userid.addView(edittext_userid);
    		
    		ll_main.addView(rl_userid);
		
        
        drawRuler(ll_main);
        
        
		
        	IDIS_FlexibleItem rl_password = new IDIS_FlexibleItem(this);
        	rl_password.setId(LAYOUT_PASSWORD_ID);
        	rl_password.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
    		
    		TextView textview_password = new TextView(this, null, android.R.attr.textAppearanceMedium);
    		textview_password.setId(TEXTVIEW_PASSWORD_ID);
    		RelativeLayout.LayoutParams textview_param_password = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		textview_password.setLayoutParams(textview_param_password);
    		textview_param_password.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		textview_password.setText(getString(R.string.PASSWORD));
    		rl_password.addView(textview_password);
    		
    		EditText edittext_password = new EditText(this);
    		edittext_password.setId(EDITTEXT_PASSWORD_ID);
    		edittext_password.setSingleLine(true);
    		edittext_password.addTextChangedListener(mTextChangeMonitor);
    		RelativeLayout.LayoutParams edittext_param_password = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		edittext_password.setLayoutParams(edittext_param_password);
    		// Shows the password as masked characters while the real text stays in the field,
    		// where Save reads it.
    		PasswordTransformationMethod crypted_text = new PasswordTransformationMethod();
    		edittext_password.setTransformationMethod(crypted_text);
    		edittext_param_password.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		edittext_param_password.addRule(RelativeLayout.BELOW, textview_password.getId());
    		
    		rl_password.addView(edittext_password);
    		
    		ll_main.addView(rl_password);
        
		// Indexes 0 to 3 give the left, top, right and bottom padding of the button bar in dip,
		// converted to pixels just below.
		final int padding_dp[] = { 4,5,4,1,4 }; 

        final LinearLayout ll_save_cancel = new LinearLayout(this);
        ll_save_cancel.setId(LAYOUT_BUTTONS_ID);
        ll_save_cancel.setBackgroundResource(android.R.drawable.bottom_bar);
        {
        	int lPad = MetricUtil.getPixelsFromDIP(padding_dp[0]);
        	int tPad = MetricUtil.getPixelsFromDIP(padding_dp[1]);
        	int rPad = MetricUtil.getPixelsFromDIP(padding_dp[2]);
        	int bPad = MetricUtil.getPixelsFromDIP(padding_dp[3]);
        	ll_save_cancel.setPadding(lPad, tPad, rPad, bPad);
        }

		// Kept in a local so that ALIGN_PARENT_BOTTOM can be added after the bar joins the root
		// layout.
		RelativeLayout.LayoutParams ll_buttons_layout_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_save_cancel.setLayoutParams(ll_buttons_layout_param);
        
        
        
        
		Button button_save = new Button(this);
		button_save.setOnClickListener(this);
		button_save.setId(BUTTON_SAVE_ID);
        // Both buttons use MATCH_PARENT width and weight 1 in the default horizontal LinearLayout,
        // so each one gets half the bar's width.
        LinearLayout.LayoutParams btn_layout_param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		button_save.setLayoutParams(btn_layout_param1);
		button_save.setText(getString(R.string.SAVE));
		ll_save_cancel.addView(button_save);
		
		Button button_cancel = new Button(this);
		button_cancel.setOnClickListener(this);
		button_cancel.setId(BUTTON_CANCEL_ID);
        LinearLayout.LayoutParams btn_layout_param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		button_cancel.setLayoutParams(btn_layout_param2);
		button_cancel.setText(getString(R.string.CANCEL));
		
		ll_save_cancel.addView(button_cancel);
		

		// The bar is pinned to the bottom and the scroll view is bounded above it by the bar's id,
		// so the last rows can scroll clear of the buttons.
		toplevel_layout.addView(ll_save_cancel);
		ll_buttons_layout_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		scrollview_layout_param.addRule(RelativeLayout.ABOVE, ll_save_cancel.getId());
		
        // getExtras is dereferenced directly, so the activity has to be started with extras that
        // carry the mode.
        Bundle bundle = getIntent().getExtras();
		int mode_in_bundle = bundle.getInt(getString(R.string.BUNDLE_PARAM_SITE_MANAGE_MODE));
		mManageMode = mode_in_bundle;
		
		// In add mode Save starts disabled. The port preset below fires the watcher, but with an
		// empty description checkName fails, so Save stays disabled until the user fills in a
		// name.
		if ( mManageMode == SITE_MANAGE_MODE_ADD )
		{
			button_save.setEnabled(false);
            edittext_description.setHint(getString(R.string.DESCRIPTION_HINT));
            edittext_address.setHint(getString(R.string.ADDRESS_HINT));
            // Add mode starts with port 8016 as real text, not a hint, so checkPort passes until
            // the user changes it.
            edittext_port.setText("8016");
            edittext_userid.setHint(getString(R.string.USERID_HINT));
            edittext_password.setHint(getString(R.string.PASSWORD_HINT));
            
            // Called only in add mode, so an empty form opens with the keyboard up; edit mode
            // leaves it to the user.
            showKeyboard();
		}
		else if ( mManageMode == SITE_MANAGE_MODE_EDIT )
		{
			
			// Assigned before any field is filled, because each setText below runs checkName,
			// which needs this index to skip the entry's own name.
			mSelectedItemIndex = bundle.getInt(getString(R.string.BUNDLE_PARAM_SELECTED_ITEM_INDEX));
			if ( mSelectedItemIndex < 0 )
			{
				// A negative or out-of-range index falls back to add mode. The title then reads as
				// a new site, Save starts disabled as in add mode, and it appends instead of replacing.
				mManageMode = SITE_MANAGE_MODE_ADD;
				button_save.setEnabled(false);
			}
			else
			{
				// The index is checked against the current list size before get, so an index past
				// the end never reaches the list.
				int sitelist_size = AppBaseActivity.getSiteList().size();
				if ( mSelectedItemIndex >= sitelist_size )
				{
					mManageMode = SITE_MANAGE_MODE_ADD;
					button_save.setEnabled(false);
				}
				else
				{
					// Filling the fields in this order fires the watcher after each setText. Save
					// is disabled while the address or port is still empty, and the settings after
					// the last text change decide its state, for example enabled when the stored
					// name, address and port all pass.
					SiteInfo si = AppBaseActivity.getSiteList().get(mSelectedItemIndex);
					
	    			// The port text is set from the stored number, so a stored 8016 appears as
	    			// "8016" and checkPort then parses it back.
	    			edittext_description.setText(si.getSiteName());
	    		    edittext_address.setText(si.getAddress());
	    		    edittext_port.setText(String.valueOf(si.getPort()));
	    		    checkbox_usedvrns.setChecked(si.getUseDvrns());
	    		    edittext_userid.setText(si.getUserId());
	    		    edittext_password.setText(si.getPassword());
				}
			}
		}
		
		// Runs after the fallback above, so an edit request with an unusable index shows the
		// new-site title.
		if ( mManageMode == SITE_MANAGE_MODE_ADD )
		{
			setTitle(getString(R.string.NEW_SITE));
		}
		else
		{
			setTitle(getString(R.string.EDIT));
		}

    }

    @Override
    public void onResume()
    {	
    	super.onResume();
    }
    
    /**
     * Dispatches on the clicked view's id; only the two buttons of this screen register this
     * activity as their listener.
     */
    @Override
    public void onClick(View v)
    {
    	int id = v.getId();
    	
    	switch(id)
    	{
    	case BUTTON_SAVE_ID:
    		
    		{
        		// Each field is read fresh from the view tree at click time, and nothing is cached
        		// while the user types.
        		EditText edittext_description = (EditText)findViewById(EDITTEXT_DESCRIPTION_ID);
        		mSiteInfo.setSiteName(edittext_description.getText().toString());
        		EditText edittext_userid = (EditText)findViewById(EDITTEXT_USERID_ID);
        		mSiteInfo.setUserId(edittext_userid.getText().toString());
        		EditText edittext_password = (EditText)findViewById(EDITTEXT_PASSWORD_ID);
        		mSiteInfo.setPassword(edittext_password.getText().toString());
        		
        		EditText edittext_address = (EditText)findViewById(EDITTEXT_ADDRESS_ID);
        		mSiteInfo.setAddress(edittext_address.getText().toString());
        		
        		CheckBox checkbox_usedvrns = (CheckBox)findViewById(CHECKBOX_USEDVRNS_ID);
        		mSiteInfo.setUseDvrns(checkbox_usedvrns.isChecked());
        		
        		EditText edittext_port = (EditText)findViewById(EDITTEXT_PORT_ID);
        		String portString = edittext_port.getText().toString();
        		// Save can only be clicked after checkPort passed on the current text. So this
        		// parse sees an integer from 1 to 65535.
        		int port = Integer.valueOf(portString);
        		mSiteInfo.setPort(port);
        		
        		// Add mode appends the shared mSiteInfo. Because onCreate turns a bad edit index
        		// into ADD, the edit branch below normally always sees a valid index.
        		if ( mManageMode == SITE_MANAGE_MODE_ADD )
        		{
        			AppBaseActivity.getSiteList().add(mSiteInfo);
        		}
        		else if ( mManageMode == SITE_MANAGE_MODE_EDIT )
        		{
        			if ( mSelectedItemIndex < 0 )
        			{
        				AppBaseActivity.getSiteList().add(mSiteInfo);
        			}
        			else
        			{
        				// Replaces the entry at the selected position with the newly filled
        				// object, not by changing the stored object in place.
        				AppBaseActivity.getSiteList().edit(mSelectedItemIndex, mSiteInfo);
        			}
        		}
			
    			// Leaves through the same path as the Back key, so the keyboard is hidden before
    			// the activity closes.
    			onBackPressed();
    		}
    		
    		break;
    	// Cancel discards the form: nothing is written to the site list.
    	case BUTTON_CANCEL_ID:
    		
    		onBackPressed();
    		
    	    		
    		break;
    	default:
    		break;
    	}
    }
    
    
        
    
    
    /**
     * Overridden so that Back, Cancel and Save all close the soft keyboard before leaving; the
     * description field's window token stands for the whole window.
     */
    @Override
    public void onBackPressed()
    {
    	// 키보드 닫기
    	EditText editText = (EditText)findViewById(EDITTEXT_DESCRIPTION_ID);
        if ( editText != null ) {
        	// Flag 0 hides the keyboard whether it was shown explicitly or implicitly.
        	InputMethodManager imm = (InputMethodManager)getSystemService(SiteManagerActivity.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }    
    	
    	// The default Activity behaviour then finishes this screen.
    	super.onBackPressed();
    }
    
    
    
    private void showKeyboard() {
    	// The keyboard request is delayed 300 ms on a Timer thread rather than made during
    	// onCreate. toggleSoftInput flips the current state, so a keyboard that is already showing
    	// would be hidden. The timer's thread ends after that one task.
    	final Timer timer = new Timer();
    	timer.schedule(new TimerTask() {
   	     public void run() {
   	    	 InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
   	         if(mgr != null)
   	         {
   	        	 mgr.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
   	         }
   	         timer.cancel();
   	     }
   	 }, 300);
  }
    
    /**
     * One watcher is shared by all five text fields; it is created in onCreate before any field
     * registers it.
     */
    private TextChangeMonitor mTextChangeMonitor;
    /**
     * Only onTextChanged does any work; the other two TextWatcher callbacks are empty.
     */
    private class TextChangeMonitor implements TextWatcher
    {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		/**
		 * Reruns all three checks on every change in any watched field. They are evaluated as
		 * separate statements, not with &&, so a duplicate-name toast and an invalid-port toast
		 * can both appear for one keystroke.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			boolean is_name_valid = checkName();
			boolean is_address_valid = checkAddress();
			boolean is_port_valid = checkPort();
			
			// The null check covers changes that come before the Save button exists; in this
			// onCreate the fields are only filled after the button bar is built.
			Button button_save = (Button)findViewById(BUTTON_SAVE_ID);
			if ( button_save != null )
			{
				if ( is_name_valid && is_address_valid && is_port_valid )
				{
					button_save.setEnabled(true);
				}
				else
				{
					button_save.setEnabled(false);
				}
			}
		}
    	
    }
    
    /**
     * Returns true only for a non-empty description that no other list entry already uses,
     * comparing the trimmed texts; on a duplicate it also shows a toast at the top centre.
     */
    private boolean checkName() {
    	boolean is_name_valid = false;
    	
    	// do { } while (false) runs once and is used as a block to break out of; each break leaves
    	// the result false, and only reaching the end sets it true.
    	do
    	{

    		EditText edittext_description = (EditText)findViewById(EDITTEXT_DESCRIPTION_ID);
    		if ( edittext_description == null )
    		{
    			break;
    		}
    		if (edittext_description.getText() == null )
    		{
    			break;
    		}
    		// An empty description is invalid, but no toast is shown for it, unlike a duplicate.
    		if (edittext_description.length() <= 0 )
    		{
    			break;
    		}

    		// Reads the shared site list each time, so names saved by other screens are included
    		// in the duplicate check.
    		SiteList sl = AppBaseActivity.getSiteList();
    		final int sl_size = sl.size();
    		
    		boolean duplicate_name_exist = false;
    		String description_value_string = edittext_description.getText().toString();
    		
    		for(int idx = 0; idx < sl_size; idx++ )
    		{
    			SiteInfo si = sl.get(idx);
    			// Both the stored name and the typed text are trimmed, and the match is
    			// case-sensitive. A stored "Home " blocks typing "Home", and a stored "Home"
    			// blocks typing "Home ".
    			if ( si.getSiteName().trim().equals(description_value_string.trim()) )
    			{
    				// In edit mode the entry's own position is skipped. For example, when editing
    				// index 2 named "Office", keeping "Office" passes; typing "Office" while
    				// editing index 0 counts as a duplicate.
    				if ( mManageMode != SITE_MANAGE_MODE_EDIT || idx != mSelectedItemIndex )
    				{
        				duplicate_name_exist = true;
    					break;
    				}
    			}
    		}
    		
    		// The toast repeats on every keystroke for as long as the name stays a duplicate.
    		if ( duplicate_name_exist )
    		{
    			Context context = this;
        		CharSequence text = getString(R.string.DUPLICATE_SITE_DESCRIPTION_EXISTS);
        		int duration = Toast.LENGTH_SHORT;

        		Toast toast = Toast.makeText(context, text, duration);
        		
        		int xOffset = toast.getXOffset();
        		int yOffset = toast.getYOffset();
        		
        		// Keeps the toast's default offsets but moves it to the top centre, where the
        		// keyboard does not cover it.
        		toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP , xOffset,  yOffset);
        		toast.show();
    			
    			break;
    		}
    		
    		is_name_valid = true;
    		
    	}
    	while (false);
    	
    	return is_name_valid;
    }
    
    /**
     * The address only has to be non-empty; its form is not checked here.
     */
    private boolean checkAddress()
    {
    	boolean is_address_valid = false;
    	
    	do
    	{

    		EditText edittext_address = (EditText)findViewById(EDITTEXT_ADDRESS_ID);
    		if ( edittext_address == null)
    		{
    			break;
    		}
    		if ( edittext_address.getText() == null )
    		{
    			break;
    		}
    		// length() counts characters as typed, so an address of only spaces passes.
    		if (edittext_address.length() <= 0)
    		{
    			break;
    		}
    		
    		is_address_valid = true;

    	}
    	while (false);
    	
    	return is_address_valid;
    }
    
    /**
     * Returns true only when the port text parses as an int from 1 to 65535; for example "8016"
     * passes, while "0" fails with a toast.
     */
    private boolean checkPort()
    {
    	boolean is_port_valid = false;
    	
    	
    	do
    	{

    		EditText edittext_port = (EditText)findViewById(EDITTEXT_PORT_ID);
    		if ( edittext_port == null )
    		{
    			break;
    		}
    		if ( edittext_port.getText() == null )
    		{
    			break;
    		}
    		// An empty port fails without a toast, as do text that is not a number and digits too
    		// long for an int, such as "99999999999", which end in the catch below.
    		if (edittext_port.length() <= 0)
    		{
    			break;
    		}
    		
    		// The same string is parsed twice in the range test; a parse failure in either call
    		// goes to the catch and leaves the result false.
    		String port_value_string = edittext_port.getText().toString();
    		try
    		{
    			// Zero, negative values and values above 65535 parse successfully but are rejected here.
    			if ( Integer.parseInt(port_value_string) < 1 || Integer.parseInt(port_value_string) > 65535 )
    			{
    				// only a parsed port out of 1 to 65535 is reported to the user
    				Context context = this;
    				CharSequence text = getString(R.string.INVALID_PORT);
    				int duration = Toast.LENGTH_SHORT;

    				Toast toast = Toast.makeText(context, text, duration);
    				
    				int xOffset = toast.getXOffset();
    				int yOffset = toast.getYOffset();
    				
    				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP , xOffset,  yOffset);
    				toast.show();
    				
    				break;
    			}
    		}
    		catch(NumberFormatException nfe)
    		{
    			break;
    		}
    		
    		
    		// Reached only after the range test, so onClick can parse this same text for Save.
    		is_port_valid = true;

    	}
    	while (false);
    	
    	return is_port_valid;
    }
    
    
    
}
