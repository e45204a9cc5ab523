/*
 * Builds a settings-style list row as a LinearLayout. The constructor reads styled attributes,
 * inflates list_patterm into itself and looks up the left image, right arrow, arrow text, main and
 * second text, progress bar and bottom divider. It then applies visibility, text, line mode and
 * icon from those attributes. A child missing from the layout stays null, and each setter checks
 * for null before touching it. The original text color lists are captured at construction so the
 * color setters can switch between red and the layout's own colors.
 */
package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;
import common.HwLog;
import common.LayoutUtils;
import common.ViewUtils;

public class ListPatterm extends LinearLayout {
    private static final String TAG = "ListPatterm";

    /**
     * Kept so setmArrowText can look up display metrics after construction.
     */
    private Context context;

    private ImageView imageLeft;

    private View arrowRight;

    private TextView arrowText;

    private TextView text;

    private TextView secondText;

    private ProgressBar progressBarRight;

    /**
     * Color list the main text had right after construction, restored by setTextColor(true) after
     * a red override.
     */
    private ColorStateList textColors;

    /**
     * Color list the second text had right after construction, restored by
     * setSecondTextColor(true).
     */
    private ColorStateList secondTextColors;

    private View diliverBottom;

    public ListPatterm(Context context, AttributeSet attributeSet) {
        // Passes the row's default style resource, which the three-argument constructor applies.
        this(context, attributeSet, R.style.ListPattermStyle);
    }

    /**
     * Reads every attribute first, then inflates and binds the children, then applies the values;
     * children absent from the layout are left null and skipped.
     */
    public ListPatterm(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, 0, defStyle);
        this.context = context;

        // attribute indices within R.styleable.ListPattern
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ListPattern);
        // Defaults when an attribute is absent: left image hidden, right arrow shown, arrow text
        // hidden, second text shown, main text single-line, second text multi-line, bottom divider
        // hidden.
        boolean showImageLeft = a.getBoolean(5, false);
        boolean showArrowRight = a.getBoolean(2, true);
        boolean showArrowText = a.getBoolean(1, false);
        boolean showSecondText = a.getBoolean(7, true);
        boolean isTextSingleLine = a.getBoolean(9, true);
        boolean isSecondTextSingleLine = a.getBoolean(8, false);
        boolean showDiliverBottom = a.getBoolean(3, false);

        String arrowTextString = a.getString(0);
        String mText = a.getString(10);
        String secondTextString = a.getString(6);

        Drawable imageLeftDrawable = a.getDrawable(4);
        boolean isTextSingleLine2 = a.getBoolean(9, true);
        // All values are read before recycle, because the TypedArray must not be used after it is
        // recycled.
        a.recycle();

        inflate(context, R.layout.list_patterm, this);
        imageLeft = ViewUtils.findView(this, R.id.list_image_left);
        arrowRight = ViewUtils.findView(this, R.id.list_arrow_right);
        arrowText = ViewUtils.findView(this, R.id.list_arrow_text);
        text = ViewUtils.findView(this, R.id.list_text);
        secondText = ViewUtils.findView(this, R.id.list_secondtext);
        progressBarRight = ViewUtils.findView(this, R.id.list_progress);
        diliverBottom = ViewUtils.findView(this, R.id.item_diliver_bottom);
        if (text != null) {
            text.setSingleLine(isTextSingleLine2);
        }
        // Hidden children use GONE, so they take no space in the row.
        setVisibleSafe(imageLeft, showImageLeft);
        setVisibleSafe(arrowRight, showArrowRight);
        setVisibleSafe(arrowText, showArrowText);
        setVisibleSafe(secondText, showSecondText);
        // The progress bar always starts hidden; only setmProgressBarRightVisible can show it.
        setVisibleSafe(progressBarRight, false);
        setVisibleSafe(diliverBottom, showDiliverBottom);

        if (text != null) {
            text.setSingleLine(isTextSingleLine);
            text.setText(mText);
            // Captured after the XML text is applied, so the layout's own color state list can be
            // restored later.
            textColors = text.getTextColors();
        }
        if (this.secondText != null) {
            this.secondText.setSingleLine(isSecondTextSingleLine);
            this.secondText.setText(secondTextString);
            secondTextColors = this.secondText.getTextColors();
        }
        if (arrowText != null) {
            this.arrowText.setText(arrowTextString);
            DisplayMetrics dm = LayoutUtils.getDisplayMetrics(context);
            // Width is a third of the screen width in pixels; for example, a 1080 px wide screen
            // gives 360 px.
            this.arrowText.setWidth(dm.widthPixels / 3);
        }

        if (imageLeft != null) {
            // A missing drawable attribute yields null, which clears the image.
            imageLeft.setImageDrawable(imageLeftDrawable);
        }
    }

    /**
     * Maps true to VISIBLE and false to GONE; a null view is logged and ignored instead of
     * throwing.
     */
    private void setVisibleSafe(View view, boolean visibility) {
        if (view == null) {
            HwLog.d(TAG, "setVisibleSafe error:view = null");
            return;
        }
        view.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public ImageView getmImageLeft() {
        return imageLeft;
    }

    public void setmImageLeft(Drawable mImageLeft) {
        if (imageLeft != null) {
            imageLeft.setImageDrawable(mImageLeft);
        }
    }

    public View getmArrowRight() {
        return arrowRight;
    }

    public void setmArrowRightVisible(boolean mArrowRightVisible) {
        if (arrowRight != null) {
            arrowRight.setVisibility(mArrowRightVisible ? View.VISIBLE : View.GONE);
        }
    }

    public TextView getmArrowText() {
        return arrowText;
    }

    public void setmArrowText(String mArrowText) {
        if (arrowText != null) {
            arrowText.setText(mArrowText);
            DisplayMetrics dm = LayoutUtils.getDisplayMetrics(context);
            int widthPix = dm.widthPixels / 3;
            // Here the third-of-screen value is only a minimum, so longer text can make the view
            // wider than that.
            arrowText.setMinWidth(widthPix);
        }
    }

    public TextView getmText() {
        return text;
    }

    public void setmText(String mText) {
        if (this.text != null) {
            this.text.setText(mText);
        }
    }

    /**
     * True restores the captured color list; false replaces the whole state list with the
     * functional red color resource.
     */
    public void setTextColor(boolean visible) {
        if (text == null) {
            return;
        }
        if (visible) {
            this.text.setTextColor(textColors);
        } else {
            this.text.setTextColor(getResources().getColor(R.color.emui_functional_red));
        }
    }

    public TextView getmSecondtext() {
        return secondText;
    }

    public void setmSecondtext(String mSecondtext) {
        if (secondText != null) {
            this.secondText.setText(mSecondtext);
        }
    }

    /**
     * Works like setTextColor, but the red comes from the button_red resource.
     */
    public void setSecondTextColor(boolean visible) {
        if (secondText == null) {
            return;
        }
        if (visible) {
            secondText.setTextColor(secondTextColors);
        } else {
            secondText.setTextColor(getResources().getColor(R.color.button_red));
        }
    }

    public ProgressBar getmProgressBarRight() {
        return progressBarRight;
    }

    public void setmProgressBarRightVisible(boolean visible) {
        setVisibleSafe(progressBarRight, visible);
    }

    public void setDiliverBottomVisible(boolean isVisible) {
        setVisibleSafe(diliverBottom, isVisible);
    }
}
