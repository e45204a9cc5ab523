/*
 * Button for the bottom stepper bar: a LinearLayout that inflates view_bottom_stepper_button and
 * routes text, compound drawables, color and pressed state to its single TextView, whose text is
 * shown in capitals.
 */
package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;

import common.ViewUtils;

/**
 * 底部步骤栏的按钮
 *
 */
public class BottomStepperButton extends LinearLayout {

    private TextView textView;

    public BottomStepperButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomStepperButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.view_bottom_stepper_button, this);
        textView = ViewUtils.findView(this, R.id.bottom_stepper_text);
        textView.setAllCaps(true);
        textView.setEnabled(false);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressed state is forwarded to the label so its pressed look follows touches on the whole
        // container.
        super.setPressed(pressed);
        if (null != textView) {
            textView.setPressed(pressed);
        }
    }

    public void setText(String text) {
        if (null == textView) {
            return;
        }
        textView.setText(text);
    }

    public void setTextDrawable(int start, int top, int end, int bottom) {
        if (null == textView) {
            return;
        }
        // Arguments are drawable resource ids in start, top, end, bottom order; 0 leaves that side
        // empty.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
    }
    
    public void setTextColor(int color){
        if (null == textView) {
            return;
        }
        textView.setTextColor(color);
    }
}
