package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;

import common.LayoutUtils;

/**
 * The bar telling the user that the network is down; a tap hides it.
 */
public class NetErrorTip extends TextView {
    /** COVER lays the bar over the top of the content, INSERT puts it above the content. */
    public enum TipType {
        COVER, INSERT
    }

    public NetErrorTip(Context context) {
        super(context);
        setText(R.string.net_error_tip);
        setGravity(Gravity.CENTER);
        int padding = (int) LayoutUtils.dpToPx(context, 12);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(context.getColor(R.color.emui_functional_red));
        setTextColor(context.getColor(android.R.color.white));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
            }
        });
    }

    /** Shows the bar in the screen's content view; INSERT needs a vertical LinearLayout as the content's root. */
    public void show(ViewGroup content, TipType type) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        View root = content.getChildAt(0);
        if (type == TipType.INSERT && root instanceof LinearLayout) {
            ((LinearLayout) root).addView(this, 0, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        setVisibility(VISIBLE);
    }
}
