package common;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cloudserver.CloudServer;

import com.huawei.android.findmyphone.PhoneFinderApplication;
import com.huawei.android.findmyphone.R;
import com.huawei.android.findmyphone.account.HwAccountUtils;
import com.huawei.android.findmyphone.findmyphone.ControlService;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test set-up of the cloud path: the server stand-in, the signed-in account and ControlService to bind. */
public final class CloudTestSupport {
    private CloudTestSupport() {
    }

    public static void startServer() throws Exception {
        PhoneFinderApplication app = PhoneFinderApplication.getInstance();
        CloudServer.start(URI.create(app.getString(R.string.cloud_server_url)).getPort(), "cloud.json");
    }

    /** Signs the account in and lets bindService reach ControlService. */
    public static void setUpApp() {
        PhoneFinderApplication app = PhoneFinderApplication.getInstance();
        new HwAccountUtils(app, new Handler(Looper.getMainLooper())).checkAuthToken();
        shadowOf(Looper.getMainLooper()).idle();
        ControlService service = Robolectric.setupService(ControlService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ControlService.class),
                service.onBind(new Intent(app, ControlService.class)));
    }

    /** Runs the main looper (and its clock) until done, for at most 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
