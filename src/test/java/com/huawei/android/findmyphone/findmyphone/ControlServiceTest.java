/*
 * Binds to ControlService in Robolectric with a local CloudServer running, sends request codes
 * through a Messenger and checks the reply codes and bundles; the server is stopped after each
 * test.
 */
package com.huawei.android.findmyphone.findmyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import cloudserver.CloudServer;

import com.huawei.android.findmyphone.PhoneFinderApplication;

import common.CloudTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {
    private final List<Message> replies = new ArrayList<>();
    /**
     * Message.obtain(msg) copies each reply, since the looper recycles the original once the
     * handler returns.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper(), msg -> replies.add(Message.obtain(msg))));
    private Messenger service;

    @Before
    public void bind() throws Exception {
        CloudTestSupport.startServer();
        CloudTestSupport.setUpApp();
        Context app = PhoneFinderApplication.getInstance();
        app.bindService(new Intent(app, ControlService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = new Messenger(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Binding completes asynchronously, so setup waits until onServiceConnected has set
        // service.
        CloudTestSupport.waitFor(() -> service != null);
    }

    @After
    public void stopServer() {
        CloudServer.stop();
    }

    private Bundle request(int what, String token) throws Exception {
        Bundle data = new Bundle();
        data.putString("deviceID", "860000000000001");
        data.putString("deviceType", "0");
        data.putString("serviceToken", token);
        data.putString("deviceId", "860000000000002");
        data.putString("password", "1234");
        Message msg = Message.obtain(null, what);
        msg.setData(data);
        msg.replyTo = replyTo;
        // Counting replies before sending lets the wait below see a new reply rather than an
        // earlier one.
        int count = replies.size();
        service.send(msg);
        CloudTestSupport.waitFor(() -> replies.size() > count);
        return replies.get(replies.size() - 1).getData();
    }

    @Test
    public void deviceListRequestGetsTheDataFileDevices() throws Exception {
        // Request 22 reads the device list; reply code 3030 and the three devices come from the
        // server's data.
        Bundle reply = request(22, "token-local-0001");
        assertEquals(3030, replies.get(0).what);
        List<DeviceInfo> devices = (List<DeviceInfo>) reply.getSerializable("devicelist");
        assertEquals(3, devices.size());
        assertEquals("860000000000002", devices.get(0).getDeviceID());
        assertEquals("Work phone", devices.get(0).getDeviceAliasName());
        assertTrue(devices.get(0).getIsSupportLostPattern());
        assertEquals(false, devices.get(1).getIsSupportLostPattern());
    }

    @Test
    public void lockCommandThenItsQueryReportsTheDeviceLocked() throws Exception {
        // Before the lock, the query (28) gives exeResult 2; the lock command (29) succeeds, after
        // which the same query gives 0.
        assertEquals(2, request(28, "token-local-0001").getInt("exeResult"));
        assertEquals(0, request(29, "token-local-0001").getInt("resultCode"));
        // replies holds all of this test's replies in order: index 0 the first query, 1 the lock,
        // 2 the second query.
        assertEquals(3047, replies.get(1).what);
        assertEquals(0, request(28, "token-local-0001").getInt("exeResult"));
        assertEquals(3043, replies.get(2).what);
    }

    @Test
    public void clearLockScreenWithoutAMessageClearsTheText() throws Exception {
        // The bundle carries no message text, so this clears the lock screen text and should reply
        // 3057.
        request(36, "token-local-0001");
        assertEquals(3057, replies.get(0).what);
    }

    @Test
    public void unknownTokenGives3086() throws Exception {
        // A token the server does not know gives 3086 instead of a device list.
        request(22, "token-unknown");
        assertEquals(3086, replies.get(0).what);
    }
}
