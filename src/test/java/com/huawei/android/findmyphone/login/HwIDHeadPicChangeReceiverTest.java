/*
 * Expects a system broadcast of the head-picture-change action to be passed on as a local
 * broadcast only when it carries nickNameChange set to true. A local receiver records the
 * loginUserName of each local broadcast it gets; two system broadcasts go out, the first without
 * the flag, and after the main looper is drained the list must hold just "New Name".
 */
package com.huawei.android.findmyphone.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.huawei.android.findmyphone.PhoneFinderApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HwIDHeadPicChangeReceiverTest {
    @Test
    public void nicknameChangeBecomesLocalBroadcastWithUserName() {
        Context app = PhoneFinderApplication.getInstance();
        List<String> names = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                names.add(intent.getStringExtra("loginUserName"));
            }
        }, new IntentFilter("com.huawei.android.hicloud.intent.PHONEFINDER_HEAD_PIC_CHANGE"));

        // This one lacks nickNameChange, so it must not be passed on; if it were, names would
        // begin with "Old".
        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE").putExtra("loginUserName", "Old"));
        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE")
                .putExtra("nickNameChange", true).putExtra("loginUserName", "New Name"));
        // Receivers run on the main looper, so nothing is recorded until it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("New Name"), names);
    }
}
