/*
 * Runs the app under Robolectric against a local CloudServer and checks where a start leads, for a
 * first start and for a stored account with an empty device list. Every activity comes from open,
 * which records its controller so tearDown can pause, stop and destroy each one and then stop the
 * server after every test. save renders a screen, with a dialog over it when one is given, to a
 * PNG and returns the texts found by collectTexts, which MapScreensTest also reuses to read
 * screens.
 */
package com.huawei.android.findmyphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudserver.CloudServer;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.findmyphone.ControlService;
import com.huawei.android.findmyphone.ui.findphone.MapActivity;
import com.huawei.android.findmyphone.ui.findphone.SettingUninstrumentActivity;

import common.CloudTestSupport;
import common.LoginState;
import common.PermissionConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): opens the app from the manifest's launcher with the cloud server stand-in
 * running and goes through the first start as a user would (agree, allow, Start) to the map screen.
 * Each screen passed is left in target/start as a PNG and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private final PhoneFinderApplication app = PhoneFinderApplication.getInstance();
    /**
     * Controllers in opening order, filled only by open and emptied of activities by tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Stops the server whichever way the test started it, through CloudTestSupport or
        // CloudServer.start directly.
        CloudServer.stop();
    }

    @Test
    public void firstStartGoesFromTheAgreementToTheMapWithTheDataFilesDevices() throws Exception {
        CloudTestSupport.startServer();
        // Done before the launch so any bind the app makes while starting already receives the
        // service's binder.
        bindControlService();
        // The launcher is read from the manifest rather than named, so the test follows whichever
        // activity the manifest marks as the launcher.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launch = open(Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher));

        // The agreement must be the newest dialog right after setup; the cast fails if it is not
        // an AlertDialog.
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        save("1-agreement", launch, agreement);
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting stores a signed time above zero; the second test sets it to 1 directly to get
        // past the agreement.
        assertTrue(LoginState.getSignedTime(app) > 0);

        // A permission request starts the system's request activity; getNextStartedActivity also
        // takes that intent off the queue, so the later wait sees only the next screen.
        assertTrue(shadowOf(launch).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        String[] asked = shadowOf(launch).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        launch.onRequestPermissionsResult(0, asked, new int[asked.length]);
        shadowOf(Looper.getMainLooper()).idle();
        save("2-welcome", launch, null);

        launch.findViewById(R.id.start_button).performClick();
        // The map is only started after the exchange with the server, so the test polls instead of
        // checking at once.
        CloudTestSupport.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());

        // The map is built from the very intent the launcher sent, so its extras reach
        // MapActivity.
        MapActivity map = open(Robolectric.buildActivity(MapActivity.class, next));
        shadowOf(Looper.getMainLooper()).idle();
        String texts = save("3-map", map, null);
        // Passing texts as the message prints everything the map showed if a device name is
        // missing.
        assertTrue(texts, texts.contains("Work phone") && texts.contains("Old tablet"));
    }

    @Test
    public void aStoredAccountWithNoDevicesOpensTheNoDeviceScreen() throws Exception {
        File data = File.createTempFile("cloud", ".json");
        data.deleteOnExit();
        // An account with a token and an empty devices array, served by the server started below.
        Files.write(data.toPath(), "{\"serviceToken\": \"token-local-0001\", \"devices\": []}".getBytes(StandardCharsets.UTF_8));
        // The port is taken from the app's cloud_server_url, so the app's requests reach this
        // server.
        CloudServer.start(URI.create(app.getString(R.string.cloud_server_url)).getPort(), data.getPath());
        CloudTestSupport.setUpApp();
        // A signed time above zero and granted storage permissions let the launch skip the
        // agreement and the permission request.
        LoginState.setSignedTime(app, 1L);
        shadowOf(app).grantPermissions(PermissionConstants.STORAGE_PERMISSIONS);

        FindMyPhoneActivity launch = open(Robolectric.buildActivity(FindMyPhoneActivity.class));
        CloudTestSupport.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
        // With no devices the launch ends on SettingUninstrumentActivity instead of the map.
        assertEquals(SettingUninstrumentActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        // Recorded before setup so tearDown also reaches a controller whose setup was started.
        opened.add(controller);
        return controller.setup().visible().get();
    }

    /** Lets bindService reach ControlService, as the system would. */
    private void bindControlService() {
        ControlService service = Robolectric.setupService(ControlService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlService.class),
                service.onBind(new Intent(app, ControlService.class)));
    }

    /** Writes the screen (with the dialog over it, if any) as target/start/NAME.png and its texts as NAME.txt. */
    private static String save(String name, Activity activity, Dialog dialog) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, so the screen must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        if (dialog != null) {
            View box = dialog.getWindow().getDecorView();
            // Centres the dialog across and puts it at the bottom: a 480-wide, 800-high screen
            // with a 400-by-300 dialog draws it at x 40, y 500.
            canvas.translate((screen.getWidth() - box.getWidth()) / 2f, screen.getHeight() - box.getHeight());
            box.draw(canvas);
            collectTexts(box, texts);
        }
        // Relative to the working directory, normally the module's root under a build tool.
        File dir = new File("target/start");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("== " + name + " (target/start/" + name + ".png)\n" + texts);
        return texts.toString();
    }

    /**
     * Walks the tree depth first and skips any view that is not shown together with its children;
     * each non-empty TextView, which includes buttons and edit fields, adds its text as one line.
     */
    static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
