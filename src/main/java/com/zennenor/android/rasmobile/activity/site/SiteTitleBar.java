/*
 * Builds the transparent title bar above the site list entirely in code: a row on the left holds
 * an optional logo button and the app-name text, and a chain of icon buttons (menu, setup, tfa,
 * event) is anchored to the right. Every button tap is forwarded to the TitleListener stored in
 * the listener field. That field is read at tap time, so a later setOnTitleListener call redirects
 * every button, and a null listener makes taps do nothing. Which parts appear, their sizes and
 * what the logo does depend on the DisplayFeatures and AppSettings flags and on the OEM id from
 * AppInfo. After construction, the public methods find the tfa and event buttons again by their
 * view ids to show, query or re-icon them.
 */
package com.zennenor.android.rasmobile.activity.site;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.OemId;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.theme.ColorResolver;
import com.zennenor.android.rasmobile.activity.resource.DrawableUtil;
import com.zennenor.android.rasmobile.activity.style.TextStyles;
import com.zennenor.android.rasmobile.activity.smartfilter.PushableButton;
import com.zennenor.android.rasmobile.activity.smartfilter.PushableButton.PushableButtonParams;
import com.zennenor.android.rasmobile.AppFeatures.AppSettings;
import com.zennenor.android.rasmobile.AppFeatures.DisplayFeatures;
import com.zennenor.android.rasmobile.util.StringManager;
import com.revo.android.revomobile.R;

@SuppressLint("ViewConstructor")
public class SiteTitleBar extends RelativeLayout {
    static final String TAG = "SiteTitleBar";

    /**
     * Callbacks for the title bar taps; each button calls one method, and onLogoClick is shared by
     * the logo button and, when no logo is placed, by the title text.
     */
    public interface TitleListener {
        void onLogoClick();
        void onMenuClick();
        void onSetupClick();
        void onTfaClick();
        void onEventClick();
    }

    /**
     * Current receiver of taps; set from the constructor argument and replaced by
     * setOnTitleListener, and null means taps are ignored.
     */
    TitleListener listener = null;

    /**
     * The whole view tree is built here, once; the listener is stored before any click handler can
     * run.
     */
    public SiteTitleBar(Context context, TitleListener listener) {
        super(context);
        buildLayout(context, listener);
    }

    private void buildLayout(final Context context, TitleListener listener) {
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Margin in density-independent units: 8 on screens denser than 1.5, otherwise 5, and it
        // is multiplied by density again where used, so density 2.0 gives 8 × 2 = 16 px while
        // density 1.5 gives 5 × 1.5 = 7.5, truncated to 7 px.
        float event_margin_size = displayMetrics.density > 1.5 ? 8f : 5f;

        // Same rule as above; this one spaces the buttons from one another, while
        // event_margin_size spaces the rightmost button from the bar's right edge.
        float three_button_margin_size = displayMetrics.density > 1.5 ? 8f : 5f;

        setId(R.id.fl_titlebar);
        setOnTitleListener(listener);
        setId(R.id.titlebar);
        setBackgroundColor(Color.TRANSPARENT);

        // Wrap-sized row for logo and title with a 12-unit left margin, for example 24 px at
        // density 2.0.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins((int)(12f * displayMetrics.density), 0, 0, 0);
        addView(linearLayout, params);

        boolean isLogoSet = false;

        if (DisplayFeatures.showsLogo()) {
            PushableButton logoButton = new PushableButton(context);
            PushableButtonParams param = new PushableButtonParams();
            param.style = 1;
            param.icon = DrawableUtil.getDrawable(R.mipmap.list_logo);
            logoButton.setPushableViewParams(param);
            logoButton.setPadding(0,0,0,0);
            logoButton.setId(R.id.tv_titlebar_title);
            logoButton.setBackgroundColor(Color.TRANSPARENT);

            // A disabled logo is still added and keeps its size; it just ignores taps.
            if (DisplayFeatures.isLogoDisabled()) {
                logoButton.setEnabled(false);
            }

            logoButton.setClickable(true);

            // For these two OEM ids a logo tap goes to onLogoClick, for the id in the next branch
            // it opens a confirmation dialog, and for any other id no click listener is set, so a
            // tap calls nothing.
            if (OemId.OEM_ID_IDIS == AppInfo.getOemId() || OemId.OEM_ID_IDIS_KOREA == AppInfo.getOemId()) {
                logoButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( SiteTitleBar.this.listener != null ) {
                            SiteTitleBar.this.listener.onLogoClick();
                        }
                    }
                });
            } else if (OemId.OEM_ID_IRAS_KOREA == AppInfo.getOemId()) {
                logoButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built by the factory handed to DialogManager; OK opens the
                        // web page with ACTION_VIEW through the captured context and then
                        // dismisses, while Cancel only dismisses.
                        DialogManager.getInstance().show(new DialogManager.DialogFactory() {
                            @Override
                            public Dialog createDialog() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(StringManager.getString(R.string.RS_GO));
                                builder.setMessage(R.string.RS_MOVE_IDIS_HOME_PAGE);
                                builder.setPositiveButton(
                                        StringManager.getString(R.string.RS_OK),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.homepage.example/"));
                                                context.startActivity(intent);
                                                dialog.dismiss();
                                            }
                                        }
                                );
                                builder.setNegativeButton(
                                        StringManager.getString(R.string.RS_CANCEL),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }
                                );
                                return builder.create();
                            }
                        });
                    }
                });
            }

            LinearLayout.LayoutParams param_title;

            // Logo box in scaled units: 68 × 40 for three of the OEM ids, wrap-content for one,
            // and 48 × 48 otherwise; at density 3.0 the 68 × 40 box becomes 204 × 120 px.
            if ( AppInfo.getOemId() == OemId.OEM_ID_IDIS || AppInfo.getOemId() == OemId.OEM_ID_IDIS_KOREA ) {
                param_title = new LinearLayout.LayoutParams(
                        (int)(68 * displayMetrics.density),
                        (int)(40 * displayMetrics.density)
                );
            } else if ( AppInfo.getOemId() == OemId.OEM_ID_SCSKT ) {
                param_title = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                param_title.gravity = Gravity.START;
            } else if (OemId.OEM_ID_IRAS_KOREA == AppInfo.getOemId()) {
                param_title = new LinearLayout.LayoutParams(
                        (int)(68 * displayMetrics.density),
                        (int)(40 * displayMetrics.density));
                param_title.gravity = Gravity.START;
            } else {
                param_title = new LinearLayout.LayoutParams(
                        (int)(48 * displayMetrics.density),
                        (int)(48 * displayMetrics.density)
                );
            }
            // Set after the branch, so the logo's final gravity is CENTER_VERTICAL whichever
            // branch ran.
            param_title.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.addView(logoButton, param_title);
            // Read by the title text below to decide whether it takes the logo's tap role.
            isLogoSet = true;
        }

        if ( DisplayFeatures.showsTitleText() ) {
            // Small titles use three quarters of the styled size; a styled size of 20 becomes 15,
            // given in the setTextSize default unit of sp.
            float textResize = (DisplayFeatures.usesSmallTitleText() ? 0.75f : 1f);

            TextView tv_title = new TextView(context);
            tv_title.setId(R.id.tv_titlebar_title);
            // Colour and size are both looked up with the same style code, so the two stay paired.
            tv_title.setTextColor(ColorResolver.getColor(11210112));
            tv_title.setTextSize(TextStyles.getTextSize(11210112) * textResize);
            tv_title.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
            tv_title.setText(context.getString(R.string.APP_NAME));
            tv_title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            tv_title.setSingleLine();
            tv_title.setBackgroundColor(Color.TRANSPARENT);
            tv_title.setPadding(0,0,0,0);

            // With no logo placed, the title text takes over the logo's role and forwards taps to
            // onLogoClick.
            if ( isLogoSet == false  ) {
                tv_title.setClickable(true);
                tv_title.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SiteTitleBar.this.listener != null) {
                            SiteTitleBar.this.listener.onLogoClick();
                        }
                    }
                });

            }

            // Fixed height of 41 scaled units; the width follows the text.
            LinearLayout.LayoutParams param_title = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    (int)(41 * displayMetrics.density)
            );
            param_title.gravity = Gravity.CENTER_VERTICAL;
            linearLayout.addView(tv_title,param_title);
        }

        // Stays 0 when the menu button is hidden; the setup button reads it below to choose its
        // anchor.
        int menuButtonID = 0;

        if ( AppSettings.showsMenuButton() ) {
            menuButtonID = R.id.btn_titlebar_menu;
            TextView tv_menu = new TextView(context);
            tv_menu.setGravity(Gravity.CENTER);
            tv_menu.setText(context.getString(R.string.RS_MENU));
            tv_menu.setPadding(0, 0, 0, 0);
            tv_menu.setId(R.id.btn_titlebar_menu);
            tv_menu.setBackgroundColor(Color.TRANSPARENT);
            tv_menu.setClickable(true);
            tv_menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ( SiteTitleBar.this.listener != null) {
                        SiteTitleBar.this.listener.onMenuClick();
                    }
                }
            });

            RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(
                    (int) (40 * displayMetrics.density),
                    (int) (40 * displayMetrics.density));

            // The menu button sits at the right edge, event_margin_size away from it, so it
            // becomes the head of the right-hand chain.
            menuLayoutParams.setMargins(0,0, (int) (event_margin_size * displayMetrics.density), 0);
            menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(tv_menu, menuLayoutParams);
        }

        // The setup button is always added, whatever the flags say.
        PushableButton setup_btn = new PushableButton(context);
        PushableButtonParams setupButtonParams = new PushableButtonParams();
        setupButtonParams.style = 1;
        setupButtonParams.icon = DrawableUtil.getDrawable(R.drawable.list_btn_setup);
        setup_btn.setPushableViewParams(setupButtonParams);
        setup_btn.setPadding(0,0,0,0);
        setup_btn.setId(R.id.btn_titlebar_setup);
        setup_btn.setBackgroundColor(Color.TRANSPARENT);
        setup_btn.setClickable(true);
        setup_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( SiteTitleBar.this.listener != null ) {
                    SiteTitleBar.this.listener.onSetupClick();
                }
            }
        });

        RelativeLayout.LayoutParams setupLayoutParams = new RelativeLayout.LayoutParams(
                (int) (40 * displayMetrics.density),
                (int) (40 * displayMetrics.density));
        // Without a menu button, setup takes the right edge itself; otherwise it sits left of the
        // menu with button spacing, giving the right-to-left order menu, setup, tfa, event.
        if ( menuButtonID == 0 ) {
            setupLayoutParams.setMargins(0,0, (int) (event_margin_size * displayMetrics.density), 0);
            setupLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            setupLayoutParams.setMargins(0,0,((int) (three_button_margin_size * displayMetrics.density)),0);
            setupLayoutParams.addRule(RelativeLayout.LEFT_OF, menuButtonID);
        }
        setupLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        addView(setup_btn, setupLayoutParams);

        // Always created and anchored left of setup; the event button is in turn anchored to this
        // button's id.
        PushableButton tfaButton = new PushableButton(context);
        PushableButtonParams tfaButtonParams = new PushableButtonParams();
        tfaButtonParams.style = 1;
        tfaButtonParams.icon = DrawableUtil.getDrawable(R.drawable.common_btn_tfa);
        tfaButton.setPushableViewParams(tfaButtonParams);
        tfaButton.setId(R.id.btn_titlebar_tfa);
        tfaButton.setPadding(0,0,0,0);
        tfaButton.setBackgroundColor(Color.TRANSPARENT);

        tfaButton.setClickable(true);
        tfaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( SiteTitleBar.this.listener != null ) {
                    SiteTitleBar.this.listener.onTfaClick();
                }
            }
        });
        RelativeLayout.LayoutParams tfaLayoutParams = new RelativeLayout.LayoutParams(
                (int) (40 * displayMetrics.density),
                (int) (40 * displayMetrics.density));
        tfaLayoutParams.setMargins(0, 0, (int) (three_button_margin_size * displayMetrics.density), 0);
        tfaLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_titlebar_setup);
        tfaLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(tfaButton, tfaLayoutParams);

        // GONE takes the button out of the layout but keeps it in the tree, so showTfaButton can
        // still find it by id.
        if(!AppSettings.showsTfaButton()){
            tfaButton.setVisibility(GONE);
        }

        PushableButton event_btn = new PushableButton(context);
        PushableButtonParams eventButtonParams = new PushableButtonParams();
        eventButtonParams.style = 1;
        eventButtonParams.icon = DrawableUtil.getDrawable(R.drawable.list_btn_event);
        event_btn.setPushableViewParams(eventButtonParams);
        event_btn.setId(R.id.btn_titlebar_event);
        event_btn.setPadding(0, 0, 0, 0);
        event_btn.setBackgroundColor(Color.TRANSPARENT);

        event_btn.setClickable(true);
        event_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SiteTitleBar.this.listener != null) {
                    SiteTitleBar.this.listener.onEventClick();
                }
            }
        });
        RelativeLayout.LayoutParams eventLayoutParams = new RelativeLayout.LayoutParams(
                (int) (40 * displayMetrics.density),
                (int) (40 * displayMetrics.density));
        eventLayoutParams.setMargins(0, 0, (int) (three_button_margin_size * displayMetrics.density), 0);
        eventLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_titlebar_tfa);
        eventLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(event_btn, eventLayoutParams);

        // Hidden the same way; setPushOn still finds the button by id and changes its icon even
        // while it is hidden.
        if (!AppSettings.showsEventButton()) {
            event_btn.setVisibility(GONE);
        }
    }

    /**
     * Reverses the GONE set at construction; the button always exists after construction, so the
     * id lookup finds it.
     */
    public void showTfaButton() {
        PushableButton tfaButton = findViewById(R.id.btn_titlebar_tfa);
        tfaButton.setVisibility(VISIBLE);
    }

    /**
     * isShown is true only when this button and all its ancestors are VISIBLE and the view is
     * attached to a window, so it can be false even after showTfaButton, for example before the
     * bar is attached.
     */
    public boolean isTfaButtonShown(){
        PushableButton tfaButton = findViewById(R.id.btn_titlebar_tfa);
        return tfaButton.isShown();
    }

    /**
     * Replaces the receiver for every button at once, since each handler reads this field on each
     * tap; passing null silences them.
     */
    public void setOnTitleListener(TitleListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the event button between its new-event and plain icons; the null check makes the
     * call do nothing when no view with that id is found.
     */
    public void setPushOn(boolean isOn) {
        PushableButton eventButton = this.findViewById(R.id.btn_titlebar_event);

        if ( eventButton != null ) {
            if ( isOn ) {
                // Requests a new layout pass so the button is measured again with the new icon.
                eventButton.setIcon(DrawableUtil.getDrawable(R.drawable.list_btn_event_new));
                eventButton.requestLayout();
            } else {
                eventButton.setIcon(DrawableUtil.getDrawable(R.drawable.list_btn_event));
            }
        }
    }
}
