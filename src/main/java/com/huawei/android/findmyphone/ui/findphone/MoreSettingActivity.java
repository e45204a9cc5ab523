/*
 * Shows the signed-in account's login user name and updates it from a local broadcast while the
 * screen exists. The receiver is registered in onCreate and unregistered in onDestroy. The action
 * bar's up button closes the screen.
 */
package com.huawei.android.findmyphone.ui.findphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.widget.TextView;

import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.account.HwAccountUtils;
import com.huawei.android.findmyphone.ui.BaseActivity;

import common.ViewUtils;

/**
 * The app's settings: the signed-in account's login user name, kept current when the account app changes it.
 */
public class MoreSettingActivity extends BaseActivity {
    private static final String ACTION_HEAD_PIC_CHANGE = "com.huawei.android.hicloud.intent.PHONEFINDER_HEAD_PIC_CHANGE";

    private TextView accountName;

    private final BroadcastReceiver nameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new name comes in the loginUserName extra; a broadcast without that extra sets
            // null, which the TextView shows as empty text.
            accountName.setText(intent.getStringExtra("loginUserName"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_setting);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_general_title);
        accountName = ViewUtils.findView(this, R.id.setting_account_name);
        accountName.setText(HwAccountUtils.getLoginUserName());
        // Registration comes after accountName is assigned, so onReceive never meets an unset
        // view.
        LocalBroadcastManager.getInstance(this).registerReceiver(nameReceiver, new IntentFilter(ACTION_HEAD_PIC_CHANGE));
    }

    @Override
    protected void onDestroy() {
        // Unregistering first keeps the app-wide LocalBroadcastManager from holding this
        // activity's receiver, and through it the view, after the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nameReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; it closes this screen rather than
        // starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
