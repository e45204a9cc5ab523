package com.huawei.android.findmyphone.ui;

import android.app.Activity;

import com.huawei.android.findmyphone.ui.widget.NetErrorTip;

import common.ViewUtils;

/**
 * The side screens' base: an activity with the framework action bar that can show the network error tip.
 */
public class BaseActivity extends Activity {
    private NetErrorTip netErrorTip;

    /** Shows the tip that the network is down, over the content or inserted above it. */
    public void showNetErrorTip(NetErrorTip.TipType type) {
        if (netErrorTip == null) {
            netErrorTip = new NetErrorTip(this);
        }
        netErrorTip.show(ViewUtils.findView(this, android.R.id.content), type);
    }
}
