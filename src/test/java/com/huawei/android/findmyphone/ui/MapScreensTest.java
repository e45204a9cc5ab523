/*
 * Exercises MapActivity against a local CloudServer whose data holds three devices, listed in
 * order as PHONE, TABLET and LOST. setUp resets the app and the remembered map provider, starts
 * the server and waits until DeviceListManager has PHONE's state; tearDown destroys the screen,
 * releases the manager and stops the server. openAndPick opens the map and taps a row, next opens
 * whatever screen another one started, and overlays reads the map's private overlay list by
 * reflection for hasDottedLine, circleRadius and markerAt. The tests cover locating, ring, lock,
 * erase, the contact number, the web map and the two-pane layout.
 */
package com.huawei.android.findmyphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cloudserver.CloudServer;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SplitDeviceListFrament;

import common.CloudTestSupport;
import common.DeviceListManager;
import common.DeviceState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {
    /**
     * Device ids as the data file gives them, used as keys for getDeviceState.
     */
    private static final String PHONE = "860000000000002";
    private static final String TABLET = "860000000000003";
    private static final String LOST = "860000000000004";
    private final PhoneFinderApplication app = PhoneFinderApplication.getInstance();
    /**
     * A singleton, so its list would carry over between tests without release in tearDown.
     */
    private final DeviceListManager manager = DeviceListManager.getInstance();
    /**
     * Every test assigns it, since tearDown calls it without a check.
     */
    private ActivityController<MapActivity> controller;

    @Before
    public void setUp() throws Exception {
        CloudTestSupport.setUpApp();
        // The provider is set through a static call, so it is cleared to stop one test's choice
        // reaching the next.
        MapActivity.setLastMapProvider(null);
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        CloudTestSupport.startServer();
        manager.readDeviceList(app);
        // The list arrives from the server after readDeviceList returns, so the test polls for
        // PHONE's state.
        CloudTestSupport.waitFor(() -> manager.getDeviceState(PHONE) != null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        manager.release();
        CloudServer.stop();
    }

    /** Opens the map screen and picks a device of the list (0 the data file's phone, 1 its tablet). */
    private MapActivity openAndPick(int index, String deviceId) throws Exception {
        controller = Robolectric.buildActivity(MapActivity.class).setup().visible();
        MapActivity map = controller.get();
        // The index is a child position in the list view, and click idles the main looper so the
        // tap's handlers have run.
        click(((ViewGroup) map.findViewById(R.id.device_list_lv)).getChildAt(index));
        DeviceState state = manager.getDeviceState(deviceId);
        // Locating goes through the server, so the test polls until the device's locate state
        // reaches 1.
        CloudTestSupport.waitFor(() -> state.getLocateState() == 1);
        return map;
    }

    /** Opens the screen that the given one started. */
    private static Activity next(Activity activity) throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each started screen can be
        // opened only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().visible().get();
    }

    private static void click(View view) {
        view.performClick();
        // Runs what the click posted on the main thread, so its effects are visible to the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        // Reads only shown views, so hidden status texts are not counted.
        AppStartTest.collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The overlays on the activity's map view. */
    private static List<?> overlays(Activity activity) {
        try {
            Field overlays = BaiduMap.class.getDeclaredField("overlays");
            overlays.setAccessible(true);
            // Any reflection failure becomes an AssertionError and fails the test.
            return (List<?>) overlays.get(((MapView) activity.findViewById(R.id.bmapView)).getMap());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean hasDottedLine(Activity activity) {
        // The line class is matched by simple name, as it is not referenced here directly.
        return overlays(activity).stream().anyMatch(overlay -> overlay.getClass().getSimpleName().equals("Line"));
    }

    /** The radius of the accuracy circle on the activity's map view. */
    private static int circleRadius(Activity activity) throws Exception {
        Field radius = Circle.class.getDeclaredField("radius");
        radius.setAccessible(true);
        // Takes the first Circle in overlay order; get throws when the map has no circle.
        return (int) radius.get(overlays(activity).stream().filter(overlay -> overlay instanceof Circle).findFirst().get());
    }

    /** The shown marker at the position on the activity's map view, null if none. */
    private static Marker markerAt(Activity activity, double lat, double lng) {
        for (Object overlay : overlays(activity)) {
            // Only visible markers count, and positions match within 1e-6 degrees so rounding of
            // the doubles does not matter.
            if (overlay instanceof Marker && ((Marker) overlay).isVisible()
                    && Math.abs(((Marker) overlay).getPosition().latitude - lat) < 1e-6
                    && Math.abs(((Marker) overlay).getPosition().longitude - lng) < 1e-6) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    @Test
    public void pickingADeviceLocatesItAndPutsItsMarkerAtItsPosition() throws Exception {
        MapActivity map = openAndPick(0, PHONE);
        assertTrue(markerAt(map, 39.9087, 116.3975) != null);
    }

    /** The lost phone's status texts, its dotted line and track markers, and a tapped marker's info window. */
    private static void assertShowsTheLostPhonesTrajectory(MapActivity map) throws Exception {
        // The trajectory arrives after the locate, so the test waits for its line before reading
        // texts.
        CloudTestSupport.waitFor(() -> hasDottedLine(map));
        String texts = texts(map);
        assertTrue(texts, texts.contains(map.getString(R.string.locked_mode))
                && texts.contains(map.getString(R.string.lock_success)));
        assertTrue(hasDottedLine(map));
        // Two track points must each have a marker; the first is kept for the tap below.
        Marker track = markerAt(map, 22.5372, 114.0501);
        assertTrue(track != null && markerAt(map, 22.5431, 114.0579) != null);
        // a located refresh redraws the trajectory; its end point is the current position, whose accuracy the
        // trajectory leaves out
        LocalBroadcastManager.getInstance(map).sendBroadcastSync(new Intent(
                "com.huawei.android.findmyphone.intent.ACTION_PHONEFINDER_DEVICE_STATUS_REFRESH_BUT_STILL_CENTER_MARKER"));
        // sendBroadcastSync runs the receivers before returning, so the redrawn map is checked at
        // once.
        assertEquals(0, circleRadius(map));
        MapView view = map.findViewById(R.id.bmapView);
        Method bounds = Marker.class.getDeclaredMethod("bounds", MapView.class);
        Method infoWindow = BaiduMap.class.getDeclaredMethod("getInfoWindow");
        bounds.setAccessible(true);
        infoWindow.setAccessible(true);
        // The window shown before the tap, kept to tell a new one from it.
        Object shown = infoWindow.invoke(view.getMap());
        RectF rect = (RectF) bounds.invoke(track, view);
        // A down then an up at the centre of the marker's bounds, in map view coordinates, makes a
        // tap on that marker.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        Object tapped = infoWindow.invoke(view.getMap());
        // The tap must show an info window that is a different object from the one before.
        assertTrue(tapped != null && tapped != shown);
        // After the tap the accuracy circle is drawn again, now with a radius of 35.
        assertEquals(35, circleRadius(map));
    }

    @Test
    public void aLostPhoneWithTracksShowsItsTrajectory() throws Exception {
        // LOST is the third row of the list.
        assertShowsTheLostPhonesTrajectory(openAndPick(2, LOST));
    }

    @Test
    public void ringAndLockChangeThePhoneAndItsStatusText() throws Exception {
        MapActivity map = openAndPick(0, PHONE);
        DeviceState state = manager.getDeviceState(PHONE);
        click(map.findViewById(R.id.map_function_alarm));
        // Ringing is confirmed in a dialog before anything is sent.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Whistle state 2 is awaited because the command goes through the server.
        CloudTestSupport.waitFor(() -> state.getWhistleState() == 2);
        assertTrue(texts(map).contains(map.getString(R.string.whistle_device_success)));

        // Locking crosses three screens, each started by the one before: confirmation, a password
        // entered twice, and a contact number.
        click(map.findViewById(R.id.map_function_lock));
        Activity confirm = next(map);
        click(confirm.findViewById(R.id.confirm_button));
        Activity password = next(confirm);
        ((EditText) password.findViewById(R.id.password)).setText("1234");
        ((EditText) password.findViewById(R.id.password_confirm)).setText("1234");
        click(password.findViewById(R.id.bottom_stepper_end_contain));
        Activity message = next(password);
        ((EditText) message.findViewById(R.id.setting_information_help)).setText("13800000000");
        click(message.findViewById(R.id.bottom_stepper_end_contain));
        // The lock state changes only after the server handles the command, hence the poll.
        CloudTestSupport.waitFor(() -> state.getLockState() == 0);
        assertEquals(0, state.getLockState());
        assertTrue(texts(map).contains(map.getString(R.string.locked_mode)));
    }

    @Test
    public void erasingTheOfflineTabletWaitsForItToComeOnline() throws Exception {
        MapActivity map = openAndPick(1, TABLET);
        click(map.findViewById(R.id.map_function_easer));
        // The map is paused while the confirmation is in front, as it would be behind that
        // activity, and resumed before its text is read.
        controller.pause();
        click(next(map).findViewById(R.id.confirm_button));
        DeviceState state = manager.getDeviceState(TABLET);
        CloudTestSupport.waitFor(() -> state.getClearState() == 1);
        controller.resume();
        // Clear state 1 with the offline text means the erase waits for the device rather than
        // completing.
        assertEquals(1, state.getClearState());
        assertTrue(texts(map).contains(map.getString(R.string.clearing_device_offline)));
    }

    @Test
    public void theOfflineTabletsContactNumberIsChangedAndThenNoLongerShown() throws Exception {
        MapActivity map = openAndPick(1, TABLET);
        // The contact number row is shown for the tablet before anything is changed.
        assertTrue(map.findViewById(R.id.map_set_message_layout).isShown());
        click(map.findViewById(R.id.map_set_message_layout));
        Activity number = next(map);
        ((EditText) number.findViewById(R.id.setting_information_help)).setText("13700000000");
        click(number.findViewById(R.id.bottom_stepper_end_contain));
        // The new number shows on the map only after the server answers.
        CloudTestSupport.waitFor(() -> texts(map).contains("13700000000"));
        assertTrue(texts(map).contains("13700000000"));

        click(map.findViewById(R.id.map_set_message_layout));
        // Removing the number asks for confirmation in a dialog, accepted on the next line.
        click(next(map).findViewById(R.id.remove_lock_button));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        CloudTestSupport.waitFor(() -> texts(map).contains(map.getString(R.string.set_message_unset)));
        assertTrue(texts(map).contains(map.getString(R.string.set_message_unset)));
        // No toast may appear during the change and the removal.
        assertTrue(ShadowToast.getLatestToast() == null);
    }

    @Test
    public void webMapModeLoadsItsPageAndTheBridgeGivesTheDevicePosition() throws Exception {
        // Storing siteId before the map opens makes MapActivity use the WebView map that the URL
        // check below expects.
        app.getSharedPreferences("com.huawei.android.remotecontrol.FINDMYPHONE", Context.MODE_PRIVATE).edit()
                .putInt("siteId", 7).commit();
        MapActivity map = openAndPick(0, PHONE);
        WebView web = map.findViewById(R.id.map_web_view);
        assertEquals("file:///android_asset/map.html", shadowOf(web).getLastLoadedUrl());
        // The bridge object the page reaches under the name Android.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The bridge methods are private, so they are called by reflection.
        Method loaded = bridge.getClass().getDeclaredMethod("initMapSuccess");
        Method getLat = bridge.getClass().getDeclaredMethod("getLat");
        Method getLng = bridge.getClass().getDeclaredMethod("getLng");
        loaded.setAccessible(true);
        getLat.setAccessible(true);
        getLng.setAccessible(true);
        // what the page's script does once loaded (Robolectric's WebView runs no script)
        loaded.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        // inside China the page gets the shifted (GCJ-02) position, a few hundred metres off
        assertEquals(39.9087, ((Number) getLat.invoke(bridge)).doubleValue(), 0.01);
        assertEquals(116.3975, ((Number) getLng.invoke(bridge)).doubleValue(), 0.01);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-xhdpi")
    public void tabletLayoutShowsBothPanesAndThePickedDevicesStateAndTrajectory() throws Exception {
        controller = Robolectric.buildActivity(MapActivity.class).setup().visible();
        MapActivity map = controller.get();
        View list = map.findViewById(R.id.device_list_lv);
        assertTrue(list.isShown() && map.findViewById(R.id.bmapView).isShown());
        // In this layout a row tap shows the device in the map pane of the same activity.
        click(((ViewGroup) list).getChildAt(2));
        assertShowsTheLostPhonesTrajectory(map);
        // Picking the phone afterwards must clear the lost phone's line and locked status.
        click(((ViewGroup) list).getChildAt(0));
        DeviceState state = manager.getDeviceState(PHONE);
        CloudTestSupport.waitFor(() -> state.getLocateState() == 1);
        assertTrue(markerAt(map, 39.9087, 116.3975) != null);
        assertTrue(!hasDottedLine(map) && !texts(map).contains(map.getString(R.string.locked_mode)));

        // get fails if the list fragment is missing.
        Fragment devices = map.getFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SplitDeviceListFrament).findFirst().get();
        // Detaching and attaching again recreates the fragment's view; commitNow applies each
        // change before returning.
        map.getFragmentManager().beginTransaction().detach(devices).commitNow();
        map.getFragmentManager().beginTransaction().attach(devices).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt list must show all three devices again.
        assertEquals(3, ((ViewGroup) map.findViewById(R.id.device_list_lv)).getChildCount());
    }
}
