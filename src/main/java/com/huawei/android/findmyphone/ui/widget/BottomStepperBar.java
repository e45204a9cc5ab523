/*
 * Horizontal bar holding a start and an end BottomStepperButton, inflated from
 * view_bottom_stepper, for moving between steps. The constructor reads four BottomStepper
 * attributes, inflates the layout, looks up both buttons and only then pushes the attribute values
 * through the public setters. Each setter forwards to one button and returns quietly when that
 * button field is null. Callers react to step changes through the click-listener setters and grey
 * a button out with the enable setters.
 */
package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.android.findmyphone.R;

import common.ViewUtils;

/**
 * 底部栏步骤栏
 * 有两个按钮，用于步骤之间的互相切换
 *
 */
public class BottomStepperBar extends LinearLayout {
    private BottomStepperButton startButton;
    private BottomStepperButton endButton;

    public BottomStepperBar(Context context, AttributeSet attrs) {
        // The bar's default style resource is passed on, and the three-argument constructor applies
        // it.
        this(context, attrs, R.style.HwEditTextLine);
    }

    public BottomStepperBar(Context context, AttributeSet attrs, int defStyle) {
        // The style passed in goes to LinearLayout as its default style resource, with no default
        // style attribute.
        super(context, attrs, 0, defStyle);

        // Values are read by position, so indexes 0 to 3 must match the attribute order in the
        // BottomStepper styleable; both arrow flags default to true and missing texts come back
        // null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomStepper);
        boolean is_show_drawable_start = a.getBoolean(0, true);
        boolean is_show_drawable_end = a.getBoolean(1, true);
        String text_button_start = a.getString(2);
        String text_button_end = a.getString(3);
        a.recycle();

        setOrientation(LinearLayout.HORIZONTAL);

        // Inflation attaches the layout's children to this bar, and the two lookups below depend
        // on it.
        inflate(context, R.layout.view_bottom_stepper, this);
        startButton = ViewUtils.findView(this, R.id.bottom_stepper_start_contain);
        endButton = ViewUtils.findView(this, R.id.bottom_stepper_end_contain);

        setTextStart(text_button_start);
        setTextEnd(text_button_end);
        setDrawableStartVisible(is_show_drawable_start);
        setDrawableEndVisible(is_show_drawable_end);

    }

    /**
     * 设置初始按钮文字
     */
    public void setTextStart(String text) {
        if (null == startButton) {
            return;
        }
        startButton.setText(text);
    }

    /**
     * 设置结束按钮文字
     */
    public void setTextEnd(String text) {
        if (null == endButton) {
            return;
        }
        endButton.setText(text);
    }

    public void setDrawableStartVisible(boolean visible) {
        if (null == startButton) {
            return;
        }
        // Resource id 0 clears the drawable, so false removes the left arrow; the relative setter
        // puts it on the start side, which mirrors in right-to-left layouts.
        startButton.setTextDrawable(visible ? R.drawable.bottom_stepper_arrow_left : 0, 0, 0, 0);
    }

    public void setDrawableEndVisible(boolean visible) {
        if (null == endButton) {
            return;
        }
        endButton.setTextDrawable(0, 0, visible ? R.drawable.bottom_stepper_arrow_right : 0, 0);
    }

    public void setStartTextColor(int color) {
        if (null == startButton) {
            return;
        }
        startButton.setTextColor(color);
    }

    public void setEndTextColor(int color) {
        if (null == endButton) {
            return;
        }
        endButton.setTextColor(color);
    }

    public void setStartClickListen(View.OnClickListener listener) {
        if (null == startButton) {
            return;
        }
        startButton.setOnClickListener(listener);
    }

    public void setEndClickListen(View.OnClickListener listener) {
        if (null == endButton) {
            return;
        }
        endButton.setOnClickListener(listener);
    }

    public void setStartEnable(boolean isEnable) {
        if (null == startButton) {
            return;
        }
        startButton.setEnabled(isEnable);
        // Besides blocking clicks, a disabled button is drawn at 30% opacity; enabling it restores
        // full opacity.
        startButton.setAlpha(isEnable ? 1.0f : 0.3f);
    }

    public void setEndEnable(boolean isEnable) {
        if (null == endButton) {
            return;
        }
        endButton.setEnabled(isEnable);
        endButton.setAlpha(isEnable ? 1.0f : 0.3f);
    }
}
