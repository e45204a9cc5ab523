/*
 * Item shown below the map: an icon or a progress bar plus a label, inflated from
 * item_map_function. A two-bit state field, 0x2 for enabled and 0x1 for loading, is changed by
 * setEnabled and setLoading. Both then call updateState, which turns the bits into alpha and the
 * real enabled flag.
 */
package com.huawei.android.findmyphone.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;

import common.ViewUtils;

/**
 * map下方的每一项，有进度条改变状态
 *
 */
public class ItemMapFuntion extends LinearLayout {
    private static final String TAG = ItemMapFuntion.class.getSimpleName();
    private ImageView icon;
    private ImageView icon2;
    private ProgressBar progressBar;
    private TextView text;

    private int state;

    public ItemMapFuntion(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemMapFunction);
        String text = a.getString(3);
        Drawable mIcon = a.getDrawable(0);
        // The drawable at index 2 must be an animation drawable or the cast throws; when present
        // it is shown instead of the index-0 icon.
        AnimationDrawable mIcon2 = (AnimationDrawable)a.getDrawable(2);
        a.recycle();

        inflate(context, R.layout.item_map_function, this);
        icon = ViewUtils.findView(this, R.id.item_mapfunction_icon);
        icon2 = ViewUtils.findView(this, R.id.item_mapfunction_icon_2);
        progressBar = ViewUtils.findView(this, R.id.item_mapfunction_progress);
        this.text = ViewUtils.findView(this, R.id.item_mapfunction_text);

        if (null != mIcon2) {
            setmIcon(mIcon2);
        } else {
            setmIcon(mIcon);
        }
        setmText(text);

        // The enabled bit starts from whatever enabled flag the view already has; the loading bit
        // starts cleared.
        state = isEnabled() ? 0x2 : 0;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // 改变状态
        if (enabled) {
            state |= 0x2;
        } else {
            state &= ~0x2;
        }
        updateState();
    }

    public void setLoading(boolean loading) {
        if (loading) {
            state |= 0x1;
            icon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            state &= ~0x1;
            icon.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        updateState();
    }

    /**
     * 根据当前状态设置状态
     */
    private void updateState() {
        setAlpha(0x2 == (state & 0x2) ? 1.0f : 0.3f);
        // The view accepts input only when enabled and not loading: state 0x3 gives alpha 1.0 but
        // stays disabled, while 0x1 gives alpha 0.3 and disabled.
        super.setEnabled((0x2 == (state & 0x2)) && (0x1 != (state & 0x1)));
    }

    public void setmIcon(Drawable icon) {
        if (null == this.icon) {
            return;
        }
        this.icon.setImageDrawable(icon);
    }

    public void setmProgressbarVisible(boolean visible) {
        // Unlike setLoading, this swaps icon and progress bar without touching state, so enabled
        // and alpha stay as they were.
        if (null != progressBar) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (null != icon) {
            icon.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    public void setmText(String text) {
        if (null == this.text) {
            return;
        }
        this.text.setText(text);
    }
}
