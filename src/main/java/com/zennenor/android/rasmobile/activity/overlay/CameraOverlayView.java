/*
 * Builds, in code, a transparent overlay for a camera pane. A centred no-video image and a status
 * message sit underneath a full-size content layer. That layer holds a top column (title, PTZ
 * label, a row of audio and mic icons) and a bottom info line. Callers switch states with
 * showLive, showNotConnected, showNoVideo, showCovert, setStatusCovertLv2 and showBlank; each sets
 * only some of the visibility, text, background and status layout, and the rest stays as the
 * previous call left it. The showLive flag and ptzEnabled together decide whether the PTZ label
 * shows, and label, detail and showLabelWithName are stored so the info line can be rebuilt
 * whenever any of them changes.
 */
package com.zennenor.android.rasmobile.activity.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.smartfilter.SmartFilterView;
import com.zennenor.android.rasmobile.activity.style.TextStyles;
import com.zennenor.android.rasmobile.AppFeatures.DisplayFeatures;
import com.zennenor.android.rasmobile.util.ScreenUtil;
import com.revo.android.revomobile.R;

public class CameraOverlayView extends RelativeLayout {
 
    /**
     * True while the live state is shown. showNotConnected, showNoVideo, showCovert and
     * setStatusCovertLv2 clear it, while showBlank leaves it alone; the PTZ label is visible only
     * when this and ptzEnabled are both true.
     */
    private boolean showLive = true;
    /**
     * Last value given to setPTZ, kept apart from the label's visibility so that a later
     * showLive() can bring the PTZ label back.
     */
    private boolean ptzEnabled = false;
    private ImageView noVideoImage = null;
    private TextView statusText = null;
    private TextView cameraTitle = null;
    private TextView ptzText = null;
    private TextView infoText = null;
    private ImageView audioIcon = null;

    private ImageView micIcon = null;

    /**
     * Parts of the info line, stored so that setCameraInfo and setLabelWithName can each rebuild
     * the text from both parts in whichever order they are called.
     */
    private String label = "";
    private String detail = "";
    private boolean showLabelWithName = false;

    /**
     * Full-size layer holding the title column and the info line; it is added after the image and
     * status text, so it is drawn above them, and setContentVisible(false) removes it as a whole.
     */
    private RelativeLayout contentLayout = null;
    public CameraOverlayView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams defaultParams = null;
        // Every child below gets a new params instance; the variable is reassigned each time, so
        // no two views share one.
        defaultParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        defaultParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noVideoImage = new ImageView(context);
        // showNoVideo refers to this id in its ALIGN_BOTTOM rule to place the status text against
        // the image, so the two must match.
        noVideoImage.setId(10031872);
        noVideoImage.setLayoutParams(defaultParams);
        noVideoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        noVideoImage.setVisibility(View.INVISIBLE);
        // The same DisplayFeatures.isTelecomBuild() check is used again in showNotConnected to
        // decide whether this image is shown there.
        if (DisplayFeatures.isTelecomBuild()) {
            noVideoImage.setImageResource(R.drawable.no_video_kt);
        } else {
            noVideoImage.setImageResource(R.drawable.no_video);
        }
        addView(noVideoImage);
        // Initial status placement, centred at its own size; showNotConnected and showNoVideo
        // replace these params with full-width ones, and showCovert keeps whichever params were
        // applied last.
        defaultParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        defaultParams.addRule(RelativeLayout.CENTER_VERTICAL);
        defaultParams.setMargins(0, 0, 0, 0);
        statusText = new TextView(context);
        statusText.setId(10031873);
        statusText.setTextColor(Color.WHITE);
        // Radius 2, offset 1 px right and down, black; every text view in this overlay gets the
        // same shadow.
        statusText.setShadowLayer(2, 1, 1, Color.BLACK);
        statusText.setLayoutParams(defaultParams);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
        addView(statusText);

        defaultParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.setLayoutParams(defaultParams);
        addView(contentLayout);


        // Top-anchored vertical column; its children stack in add order: title, PTZ label, then
        // the icon row.
        defaultParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        LinearLayout cameraTitleLayout = new LinearLayout(context);
        cameraTitleLayout.setOrientation(LinearLayout.VERTICAL);
        cameraTitleLayout.setLayoutParams(defaultParams);
        cameraTitleLayout.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.addView(cameraTitleLayout);

        LinearLayout.LayoutParams defaultVerticalParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultVerticalParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        cameraTitle = new TextView(context);
        cameraTitle.setId(10031874);
        cameraTitle.setTextColor(Color.WHITE);
        cameraTitle.setSingleLine();
        cameraTitle.setEllipsize(TextUtils.TruncateAt.END);
        cameraTitle.setBackgroundColor(Color.TRANSPARENT);
        cameraTitle.setShadowLayer(2, 1, 1, Color.BLACK);
        cameraTitle.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
        cameraTitle.setLayoutParams(defaultVerticalParams);
        cameraTitleLayout.addView(cameraTitle);

        LinearLayout.LayoutParams defaultControlTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultControlTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        ptzText = new TextView(context);
        ptzText.setId(10031875);
        ptzText.setTextColor(Color.WHITE);
        ptzText.setSingleLine();
        ptzText.setShadowLayer(2, 1, 1, Color.BLACK);
        ptzText.setBackgroundColor(Color.TRANSPARENT);
        ptzText.setText("PTZ");
        ptzText.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
        ptzText.setLayoutParams(defaultControlTextParams);
        cameraTitleLayout.addView(ptzText);
        LinearLayout.LayoutParams defaultAudioParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultAudioParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // Horizontal row so the audio and mic icons sit side by side; with both icons GONE the row
        // wraps to no height.
        LinearLayout audioLayout = new LinearLayout(context);
        audioLayout.setOrientation(LinearLayout.HORIZONTAL);
        audioLayout.setLayoutParams(defaultAudioParams);
        audioLayout.setBackgroundColor(Color.TRANSPARENT);
        cameraTitleLayout.addView(audioLayout);
        LinearLayout.LayoutParams defaultStatusParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultStatusParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        audioIcon = new ImageView(context);
        audioIcon.setId(10031877);
        audioIcon.setLayoutParams(defaultStatusParams);
        audioIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Starts GONE, and only setAudioVisible changes it; micIcon below works the same way
        // through setMicVisible.
        audioIcon.setVisibility(View.GONE);
        audioIcon.setImageResource(R.drawable.osd_audio);
        audioLayout.addView(audioIcon);

        defaultStatusParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultStatusParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        micIcon = new ImageView(context);
        micIcon.setId(10031877);
        micIcon.setLayoutParams(defaultStatusParams);
        micIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        micIcon.setVisibility(View.GONE);
        micIcon.setImageResource(R.drawable.osd_mic);
        audioLayout.addView(micIcon);

        // Bottom-anchored column that holds only the info line; setTitleBottomMargin raises that
        // line by changing its bottom margin.
        defaultParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setBackgroundColor(Color.TRANSPARENT);
        bottomLayout.setLayoutParams(defaultParams);
        contentLayout.addView(bottomLayout);

        defaultVerticalParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        defaultVerticalParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        infoText = new TextView(context);
        infoText.setId(10031876);
        infoText.setTextColor(Color.WHITE);
        infoText.setSingleLine();
        infoText.setShadowLayer(2, 1, 1, Color.BLACK);
        infoText.setBackgroundColor(Color.TRANSPARENT);
        infoText.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
        infoText.setLayoutParams(defaultVerticalParams);
        bottomLayout.addView(infoText);

        // Construction ends in the same state a later reset() produces, including the info line's
        // 2 dp bottom margin.
        reset();
    }

    /**
     * Live state: transparent background, title and info line shown, image and status text
     * removed. Because showLive has just been set to true, the PTZ label follows ptzEnabled alone.
     * The content layer's visibility is not touched.
     */
    public void showLive() {
        showLive = true;
        setBackgroundColor(Color.TRANSPARENT);
        cameraTitle.setVisibility(View.VISIBLE);
        ptzText.setVisibility(ptzEnabled && showLive ? View.VISIBLE : View.INVISIBLE);
        infoText.setVisibility(View.VISIBLE);
        noVideoImage.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
    }

    public void setCameraInfo(String label, String detail) {
        this.label = label;
        this.detail = detail;
        // Example: label "CH1" and detail "Lobby" give "CH1 Lobby" when showLabelWithName is true,
        // otherwise just "Lobby"; when combined, a null label is formatted as the text "null".
        infoText.setText(showLabelWithName ? String.format("%s %s", this.label, this.detail) : this.detail);
    }

    /**
     * False uses GONE, not INVISIBLE, so isContentVisible reports false until this is called with
     * true or reset() runs.
     */
    public void setContentVisible(boolean visible) {
        contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Not-connected state. Unlike showLive it does not set the background, so the black set by
     * showCovert, showBlank or setStatusCovertLv2 stays.
     */
    public void showNotConnected() {
        showLive = false;
        ptzText.setVisibility(View.INVISIBLE);

        infoText.setVisibility(View.GONE);

        // New full-width params centre the text both ways with 2 dp side margins; they are built
        // per call because one branch adds an extra rule.
        RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        defaultParams.addRule(RelativeLayout.CENTER_VERTICAL);

        defaultParams.setMargins(ScreenUtil.dpToPx(2), 0, ScreenUtil.dpToPx(2), 0);

        if (DisplayFeatures.isTelecomBuild()) {  // 이미지를 보이고 텍스트를 아래에 출력
            noVideoImage.setVisibility(View.VISIBLE);
            defaultParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            noVideoImage.setVisibility(View.INVISIBLE);
        }



        statusText.setLayoutParams(defaultParams);
        statusText.setText(R.string.RS_NOT_CONNECTED);
        statusText.setVisibility(View.VISIBLE);
        cameraTitle.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the info line from the stored label and detail, so changing the mode needs no new
     * camera info.
     */
    public void setLabelWithName(boolean labelWithName) {
        showLabelWithName = labelWithName;
        infoText.setText(showLabelWithName ? String.format("%s %s", label, detail) : detail);
    }

    /**
     * No-video state: the image and the status text are shown, with the text bottom-aligned to the
     * image through its id. The background, the title visibility and the content layer are left as
     * they were.
     */
    public void showNoVideo() {
        showLive = false;
        ptzText.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams defaultParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        defaultParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // align with the bottom of noVideoImage
        defaultParams.addRule(RelativeLayout.ALIGN_BOTTOM, 10031872);
        defaultParams.setMargins(ScreenUtil.dpToPx(2), 0, ScreenUtil.dpToPx(2), 0);
        statusText.setLayoutParams(defaultParams);
        statusText.setText(R.string.RS_NO_VIDEO);
        statusText.setVisibility(View.VISIBLE);
        noVideoImage.setVisibility(View.VISIBLE);

        infoText.setVisibility(View.GONE);
    }

    public void setAudioVisible(boolean visible) {
        audioIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Covert state: black background, the covert message and the title. The status text keeps
     * whichever layout params were applied last, so its position follows any earlier not-connected
     * or no-video call.
     */
    public void showCovert() {
        showLive = false;
        ptzText.setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.BLACK);
        statusText.setText(R.string.RS_COVERT);
        statusText.setVisibility(View.VISIBLE);
        noVideoImage.setVisibility(View.GONE);
        cameraTitle.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
    }
    public void setMicVisible(boolean visible) {
        micIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Black background with only the title. showLive and the PTZ label are not changed, so a PTZ
     * label that was visible stays visible.
     */
    public void showBlank() {
        setBackgroundColor(Color.BLACK);
        statusText.setVisibility(View.GONE);
        noVideoImage.setVisibility(View.GONE);
        cameraTitle.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
    }

    /**
     * Sets the info line's bottom margin to 43 dp when send is true and to 2 dp otherwise; the
     * left, top and right margins are zeroed either way. The cast holds because infoText's parent
     * is a LinearLayout, and setLayoutParams is called again so the new margin is laid out.
     */
    public void setTitleBottomMargin(boolean send) {
        LinearLayout.LayoutParams defaultVerticalParams = null;
        if(send) {
            defaultVerticalParams = (LinearLayout.LayoutParams) infoText.getLayoutParams();
            defaultVerticalParams.setMargins(0, 0, 0, ScreenUtil.dpToPx(43));
        } else {
            defaultVerticalParams = (LinearLayout.LayoutParams) infoText.getLayoutParams();
            defaultVerticalParams.setMargins(0, 0, 0, ScreenUtil.dpToPx(2));
        }
        infoText.setLayoutParams(defaultVerticalParams);

    }

    /**
     * Clears the stored info parts, the flags and the texts, shows the content layer, and hides
     * the image, status text and PTZ label. It does not change the background colour or the
     * visibility of the title and info line, which stay as the last state call set them.
     */
    public void reset() {
        showLabelWithName = false;
        label = "";
        detail = "";
        showLive = true;
        ptzEnabled = false;

        cameraTitle.setText("");
        ptzText.setVisibility(View.INVISIBLE);
        infoText.setText("");
        contentLayout.setVisibility(View.VISIBLE);
        noVideoImage.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        setTitleBottomMargin(false);
    }

    public boolean isContentVisible() {
        return contentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Reapplies the constructor's title and PTZ styling, with one params object shared by both
     * views. Its left margin is read from the configuration at call time: 17 dp in landscape, 3 dp
     * otherwise. The ids it sets are the same values given in the constructor.
     */
    public void updateTextLayout() {
        int orientation = getResources().getConfiguration().orientation;
        int leftMargin = orientation == Configuration.ORIENTATION_LANDSCAPE ? 17 : 3;

        LinearLayout.LayoutParams defaultControlTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        defaultControlTextParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        defaultControlTextParams.setMargins(ScreenUtil.dpToPx(leftMargin), 0, 0, 0);

        cameraTitle.setId(10031874);
        cameraTitle.setTextColor(Color.WHITE);
        cameraTitle.setSingleLine();
        cameraTitle.setEllipsize(TextUtils.TruncateAt.END);
        cameraTitle.setBackgroundColor(Color.TRANSPARENT);
        cameraTitle.setShadowLayer(2, 1, 1, Color.BLACK);
        cameraTitle.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
        cameraTitle.setLayoutParams(defaultControlTextParams);
        ptzText.setId(10031875);
        ptzText.setTextColor(Color.WHITE);
        ptzText.setSingleLine();
        ptzText.setShadowLayer(2, 1, 1, Color.BLACK);
        ptzText.setBackgroundColor(Color.TRANSPARENT);
        ptzText.setText("PTZ");
        ptzText.setTypeface(TextStyles.getTypeface(Typeface.NORMAL));
        ptzText.setLayoutParams(defaultControlTextParams);
    }

    public void setCameraTitle(String title) {
        cameraTitle.setText(title);
    }

    /**
     * The label appears only while the live state is shown, so setPTZ(true) during a non-live
     * state takes effect at the next showLive().
     */
    public void setPTZ(boolean ptz) {
        ptzEnabled = ptz;
        ptzText.setVisibility(ptzEnabled && showLive ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * Like showCovert but with no status message; the given title replaces the current one, and
     * because the parameter shadows the field, the view is reached through this.cameraTitle.
     */
    public void setStatusCovertLv2(String cameraTitle) {
        showLive = false;
        ptzText.setVisibility(View.INVISIBLE);
        setBackgroundColor(Color.BLACK);
        statusText.setVisibility(View.GONE);
        noVideoImage.setVisibility(View.GONE);
        this.cameraTitle.setText(cameraTitle);
        this.cameraTitle.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
    }

    public void setSmartFilterListener(SmartFilterView.FilterListener listener) {

    }
    /**
     * One size in dp units for all four text views; the icons keep their size.
     */
    public void setTextSizes(float size) {
        cameraTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        ptzText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
