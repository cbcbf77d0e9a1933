/*
 * Draws a flat button as either an icon or one line of text inside its padding, and sizes itself
 * from that content. It is half transparent while disabled and covered with a tint while pressed.
 * The settings live in one PushableButtonParams object. applyParams copies the text colour,
 * weight, size and tint from it into the paints. These four settings are read only there, so they
 * change only when setPushableViewParams runs again. Style, icon and text are read each time the
 * button is measured or drawn. drawableStateChanged redraws on every press change, so the tint
 * follows the finger.
 */
package com.zennenor.android.rasmobile.activity.smartfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * A flat title-bar button drawing either an icon (style 1) or a text, with a tint while pressed
 * and half-transparent while disabled.
 */
public class PushableButton extends View {

    /**
     * What the button draws. style 1 draws icon; any other style draws text in textSize sp.
     */
    public static class PushableButtonParams {
        /**
         * 1 selects the icon; every other value selects the text.
         */
        public int style = 0;
        public Drawable icon = null;
        public String text = null;
        public boolean bold = false;
        /**
         * This value is in sp; applyParams converts it to pixels with the current display metrics.
         */
        public float textSize = 16;
        public int textColor = Color.BLACK;
        /**
         * Black at alpha 0x40, about a quarter opacity, drawn over the whole view while it is
         * pressed.
         */
        public int pressedColor = 0x40000000;
    }

    /**
     * Kept by reference: setIcon writes into this same object, so an object passed to
     * setPushableViewParams sees the change too.
     */
    private PushableButtonParams params = new PushableButtonParams();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedPaint = new Paint();

    public PushableButton(Context context) {
        super(context);
        // Being clickable lets the view receive touches and enter the pressed state that draws the
        // tint.
        setClickable(true);
        // Runs once here so the paints match the default params before any setter is called.
        applyParams();
    }

    public void setPushableViewParams(PushableButtonParams params) {
        this.params = params;
        applyParams();
        // The measured size depends on the text, text size and icon, so a new params object needs
        // a new layout pass as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setIcon(Drawable icon) {
        params.icon = icon;
        // Only a redraw is requested, so a new icon with a different intrinsic size is scaled into
        // the bounds already measured.
        invalidate();
    }

    private void applyParams() {
        textPaint.setColor(params.textColor);
        textPaint.setTypeface(params.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, params.textSize,
                getResources().getDisplayMetrics()));
        pressedPaint.setColor(params.pressedColor);
    }

    private boolean drawsIcon() {
        return params.style == 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (drawsIcon()) {
            if (params.icon != null) {
                // A drawable without an intrinsic size reports -1; clamping to 0 keeps the padding
                // from being reduced.
                width = Math.max(0, params.icon.getIntrinsicWidth());
                height = Math.max(0, params.icon.getIntrinsicHeight());
            }
        } else if (params.text != null) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            width = (int) Math.ceil(textPaint.measureText(params.text));
            // The height comes from the font's ascent and descent, not from the glyphs, so every
            // string of the same size measures equally tall.
            height = (int) Math.ceil(fm.descent - fm.ascent);
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // The padded content size is raised to the suggested minimum, then reconciled with the
        // parent's spec.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int left = getPaddingLeft();
        final int top = getPaddingTop();
        final int w = getWidth() - left - getPaddingRight();
        final int h = getHeight() - top - getPaddingBottom();
        // A disabled button draws its content at alpha 128, about half.
        final int alpha = isEnabled() ? 255 : 128;

        if (drawsIcon()) {
            Drawable icon = params.icon;
            if (icon != null && w > 0 && h > 0) {
                // The icon keeps its aspect ratio and is centred, scaled to fit.
                int iw = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : w;
                // When the drawable has no intrinsic size, the area's own size is used, so the
                // scale in that direction becomes 1.
                int ih = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : h;
                // The smaller ratio wins so that the icon fits both ways; a 48x48 icon in a 100x60
                // area gets scale 1.25, is drawn 60x60, and is offset 20px from the left and 0px
                // from the top.
                float scale = Math.min((float) w / iw, (float) h / ih);
                int dw = (int) (iw * scale);
                int dh = (int) (ih * scale);
                int dl = left + (w - dw) / 2;
                int dt = top + (h - dh) / 2;
                icon.setBounds(dl, dt, dl + dw, dt + dh);
                // Set on every draw so that an icon dimmed while disabled returns to full alpha
                // once enabled.
                icon.setAlpha(alpha);
                icon.draw(canvas);
            }
        } else if (params.text != null) {
            // Scales the colour's own alpha rather than replacing it: a colour with alpha 200
            // draws at 100 when disabled. This is recomputed on every draw because the paint keeps
            // the last value set.
            textPaint.setAlpha(alpha * Color.alpha(params.textColor) / 255);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float x = left + (w - textPaint.measureText(params.text)) / 2f;
            // The text box is centred in the area, and the baseline is its top minus the negative
            // ascent; with h = 60, a text height of 20 and an ascent of -16, y = top + 20 + 16.
            float y = top + (h - (fm.descent - fm.ascent)) / 2f - fm.ascent;
            canvas.drawText(params.text, x, y, textPaint);
        }

        if (isPressed()) {
            // The tint is drawn last and over the full view, padding included, so it covers the
            // content.
            canvas.drawRect(0, 0, getWidth(), getHeight(), pressedPaint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Press changes arrive here; without the redraw the tint would not appear or clear until
        // some other invalidate.
        invalidate();
    }
}
