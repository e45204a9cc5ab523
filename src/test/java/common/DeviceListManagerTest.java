/*
 * Runs DeviceListManager against the CloudServer started from cloud.json on the port of the app's
 * cloud_server_url. CloudTestSupport first signs in and binds ControlService. Each operation ends
 * in a local broadcast, which await catches and checks. The tests cover the device list, a status
 * refresh after locating with the stored position, the trajectory tracks, and the HTTP failure
 * when no server was started. tearDown releases the manager and stops the server so the next test
 * starts clean.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cloudserver.CloudServer;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.findmyphone.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListManagerTest {
    /**
     * Common prefix of the broadcast actions awaited below.
     */
    private static final String CLOUD = "com.huawei.android.hicloud.intent.";
    /**
     * The device id the server data lists first.
     */
    private static final String PHONE = "860000000000002";
    /**
     * Collects broadcasts for await, which takes out the one it checked so the next await waits
     * for a new one.
     */
    private final List<Intent> received = new ArrayList<>();
    /**
     * The manager is a singleton shared across tests, hence the release in tearDown.
     */
    private final DeviceListManager manager = DeviceListManager.getInstance();
    private Context app;

    @Before
    public void setUp() {
        app = PhoneFinderApplication.getInstance();
        CloudTestSupport.setUpApp();
    }

    @After
    public void tearDown() {
        manager.release();
        // stop does nothing when no server was started, as in the last test.
        CloudServer.stop();
    }

    private Intent await(String action) throws InterruptedException {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        // waitFor sleeps 20 ms and advances the looper clock 50 ms per round for up to 400 rounds,
        // 20 s of looper time; if nothing arrives the list stays empty and get(0) fails the test.
        CloudTestSupport.waitFor(() -> !received.isEmpty());
        // Checks that the first broadcast received is the one awaited.
        assertEquals(action, received.get(0).getAction());
        return received.remove(0);
    }

    private List<DeviceInfo> readList() throws InterruptedException {
        manager.readDeviceList(app);
        // The devicelist extra is a list whose first element is the device list itself, hence the
        // get(0) and the cast.
        ArrayList<?> list = await(CLOUD + "PHONEFINDER_READDEVICELIST_SUCCESS").getParcelableArrayListExtra("devicelist");
        return (List<DeviceInfo>) list.get(0);
    }

    @Test
    public void readingTheListEndsInSuccessWithTheDevices() throws Exception {
        CloudTestSupport.startServer();
        List<DeviceInfo> devices = readList();
        // The server keeps devices in file order, so three entries come back with PHONE first, and
        // the manager then holds a state for it.
        assertEquals(3, devices.size());
        assertEquals(PHONE, devices.get(0).getDeviceID());
        assertNotNull(manager.getDeviceState(PHONE));
    }

    @Test
    public void locatingEndsInAStatusRefreshWithThePosition() throws Exception {
        CloudTestSupport.startServer();
        readList();
        // readList runs first because, as the first test shows, reading the list is what gives
        // PHONE a state in the manager.
        manager.locateDevice(app, PHONE, "01001");
        assertEquals(PHONE, await(CLOUD + "PHONEFINDER_DEVICE_STATUS_REFRESH").getStringExtra("deviceId"));
        DeviceState state = manager.getDeviceState(PHONE);
        // After the refresh the state holds locate state 1 and the server's stored latitude,
        // longitude and accuracy, compared to within 1e-9.
        assertEquals(1, state.getLocateState());
        assertEquals(39.9087, state.getLatitude(), 1e-9);
        assertEquals(116.3975, state.getLongitude(), 1e-9);
        assertEquals(35.0, state.getAccuracy(), 1e-9);
    }

    @Test
    public void trajectoryEndsInTheTracksBroadcast() throws Exception {
        CloudTestSupport.startServer();
        readList();
        manager.queryTrajectory(app, PHONE);
        // Like the device list, the tracks extra wraps the actual list as its first element, here
        // two tracks.
        ArrayList<?> tracks = await(CLOUD + "ACTION_FINDMYPHONE_ACHIEVE_TRAJECTORY_SUCCESS")
                .getParcelableArrayListExtra("tracks");
        assertEquals(2, ((List<?>) tracks.get(0)).size());
    }

    @Test
    public void aServerThatDoesNotAnswerEndsInTheFailBroadcast() throws Exception {
        // No server is started here, so the request to the configured port gets no answer and the
        // read ends in the HTTP failure broadcast.
        manager.readDeviceList(app);
        await(CLOUD + "PHONEFINDER_READDEVICELIST_HTTPFAIL");
    }
}
